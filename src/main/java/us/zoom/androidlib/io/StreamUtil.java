/*
 * Copies one stream to another while reporting progress to an optional callback that may cancel,
 * and closes resources while discarding failures. copyWithProgress asks shouldCancel once before
 * the first read and again after each chunk is written. A refusal from the callback stops the copy
 * only while under 75%.
 */
package us.zoom.androidlib.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtil {
  /**
   * A null target is ignored, and any exception from close is swallowed, so callers cannot tell
   * whether the close worked.
   */
  public static void closeQuietly(final Closeable target) {
    if (target == null) {
      return;
    }

    try {
      target.close();
    } catch (Exception ignored) {
    }
  }

  public static interface ProgressCallback {
    boolean onProgress(int current, int total);
  }

  public static boolean copyWithProgress(InputStream is, OutputStream os, ProgressCallback progressCallback, int bufferSize) throws IOException {
    int length = is.available();
    // Fall back to an estimated total when the stream cannot report its size
    if (length <= 0) {
      length = 500 * 1024;
    }

    byte[] temps = new byte[bufferSize];
    int readLen = 0;
    int readSofar = 0;

    // Asking before any read lets the callback cancel before a byte is written; a cancelled copy
    // returns false without flushing.
    if (shouldCancel(progressCallback, readSofar, length)) {
      return false;
    }

    while ((readLen = is.read(temps, 0, temps.length)) != -1) {
      os.write(temps, 0, readLen);
      readSofar += readLen;

      if (shouldCancel(progressCallback, readSofar, length)) {
        return false;
      }
    }

    os.flush();
    return true;
  }

  // Cancels only when the callback declines and less than 75% has been copied
  private static boolean shouldCancel(ProgressCallback progressCallback, int sofar, int total) {
    if (progressCallback == null) {
      return false;
    }

    boolean cont = progressCallback.onProgress(sofar, total);
    if (!cont) {
      // Using 100L keeps the product in long so it cannot overflow int; for example 400 of 500
      // gives 80, so that refusal is ignored and copying goes on.
      int progress = (int) (sofar * 100L / total);
      return progress < 75;
    }

    return false;
  }
}
