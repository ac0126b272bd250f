/*
 * Holds a file's path, display name, size and MIME type, set only in the constructor.
 */
package us.zoom.androidlib.model;

public class FileInfo {
  private String path;
  private String displayName;
  private long size;
  private String mimeType;

  /**
   * path comes last among the arguments, after displayName, size and mimeType.
   */
  public FileInfo(String displayName, long size, String mimeType, String path) {
    this.displayName = displayName;
    this.size = size;
    this.mimeType = mimeType;
    this.path = path;
  }

  public String getPath() {
    return path;
  }

  public String getDisplayName() {
    return displayName;
  }

  public long getSize() {
    return size;
  }

}
