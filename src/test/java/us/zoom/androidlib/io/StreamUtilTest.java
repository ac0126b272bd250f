/*
 * Tests the progress-reporting copy with in-memory streams: that every byte arrives, how often and
 * with what totals the callback runs, which total is assumed when a stream cannot report its size,
 * and when a false answer stops the copy. The last argument acts as the step between progress
 * reports, as the counts below show.
 */
package us.zoom.androidlib.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StreamUtilTest {
  /** A stream that cannot tell its size, as a network stream. */
  private static InputStream unsized(byte[] data) {
    // available() is fixed at 0, so the copy cannot learn the length from the stream.
    return new ByteArrayInputStream(data) {
      @Override
      public synchronized int available() {
        return 0;
      }
    };
  }

  @Test
  public void copiesAllBytesAndReportsProgressFromZero() throws IOException {
    byte[] data = new byte[400];
    for (int i = 0; i < data.length; i++) data[i] = (byte) i;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    List<int[]> seen = new ArrayList<>();
    assertTrue(StreamUtil.copyWithProgress(new ByteArrayInputStream(data), out,
        (current, total) -> { seen.add(new int[] {current, total}); return true; }, 100));
    assertArrayEquals(data, out.toByteArray());
    // With 400 bytes in steps of 100, the callback sees 0, 100, 200, 300 and 400, that is one call
    // before any byte is copied and one after each step, hence 5.
    assertEquals(5, seen.size());
    assertArrayEquals(new int[] {0, 400}, seen.get(0));
    assertArrayEquals(new int[] {400, 400}, seen.get(4));
  }

  @Test
  public void assumes500KiBWhenTheSizeIsUnknown() throws IOException {
    int[] total = new int[1];
    StreamUtil.copyWithProgress(unsized(new byte[10]), new ByteArrayOutputStream(),
        (current, t) -> { total[0] = t; return true; }, 8);
    // 512000 is 500 × 1024, the total that is assumed when available() gives 0.
    assertEquals(512000, total[0]);
  }

  @Test
  public void declinedCallbackCancelsOnlyBelowThreeQuarters() throws IOException {
    // 299 of 400 copied: 74%, cancelled
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The callback first declines at current 299, and 299 of 400 is under three quarters, so the
    // copy stops after that one step and returns false.
    assertFalse(StreamUtil.copyWithProgress(new ByteArrayInputStream(new byte[400]), out,
        (current, total) -> current < 299, 299));
    assertEquals(299, out.size());
    // 300 of 400 copied: 75%, the copy goes on to the end
    out = new ByteArrayOutputStream();
    // Here the callback first declines at 300, which is exactly 75%, so the refusal is ignored and
    // all 400 bytes are copied.
    assertTrue(StreamUtil.copyWithProgress(new ByteArrayInputStream(new byte[400]), out,
        (current, total) -> current < 300, 300));
    assertEquals(400, out.size());
  }
}
