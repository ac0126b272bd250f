/*
 * Extends the file cache so that each write also stamps the cached file with the current time,
 * both on disk and in an in-memory map keyed by File.
 */
package us.zoom.androidlib.io.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import us.zoom.androidlib.io.StreamUtil.ProgressCallback;

public class TimestampedFileCache extends FileCache {
  private Map<File,Long> modifiedTimes = new HashMap<>();

  private void touchFile(String url) {
    File file = getFile(url);
    long now = System.currentTimeMillis();
    file.setLastModified(now);
    modifiedTimes.put(file, now);
  }

  @Override
  public boolean write(String url, InputStream is, ProgressCallback progressCallback) throws IOException {
    boolean result = super.write(url, is, progressCallback);
    // The stamp is applied even when super.write returns false.
    touchFile(url);
    return result;
  }
}
