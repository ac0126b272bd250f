/*
 * Hashes a string with SHA-1 and renders the digest as a base-36 number.
 */
package us.zoom.androidlib.io.hash;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1StringHasher implements StringHasher {

  private byte[] sha1(byte[] data) {
    byte[] sha1 = null;
    try {
      MessageDigest digest = MessageDigest.getInstance("SHA-1");
      digest.update(data);
      sha1 = digest.digest();
    } catch (NoSuchAlgorithmException e) {
      Log.e(Sha1StringHasher.class.getSimpleName(), e.getMessage(), e);
    }
    return sha1;
  }

  @Override
  public String hash(String message) {
    // getBytes uses the platform default charset.
    byte[] sha1 = sha1(message.getBytes());
    // abs drops the sign of the two's-complement value, and leading zeros are not kept, so the
    // text has no fixed length.
    return new BigInteger(sha1).abs().toString(36);
  }
}
