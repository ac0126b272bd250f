/*
 * Contract for turning a message string into a hashed string.
 */
package us.zoom.androidlib.io.hash;

public interface StringHasher {
  public String hash(String message);
}
