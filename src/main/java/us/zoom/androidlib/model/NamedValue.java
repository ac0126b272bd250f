/*
 * Mutable bean holding a single name.
 */
package us.zoom.androidlib.model;

public class NamedValue {
  private String name;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }
}
