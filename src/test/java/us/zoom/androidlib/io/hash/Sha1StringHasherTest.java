/*
 * Fixes the hash format: the SHA-1 digest read as a signed 160-bit number, its absolute value
 * written in base 36, and the same input always giving the same string.
 */
package us.zoom.androidlib.io.hash;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class Sha1StringHasherTest {
  @Test
  public void hashesToPositiveBase36OfTheSha1() {
    StringHasher hasher = new Sha1StringHasher();
    // SHA-1("abc") = a9993e36...9cd0d89d; negative as a signed number, so its absolute value is written
    assertEquals(new java.math.BigInteger("a9993e364706816aba3e25717850c26c9cd0d89d", 16)
        .subtract(java.math.BigInteger.ONE.shiftLeft(160)).abs().toString(36), hasher.hash("abc"));
    assertEquals(hasher.hash("abc"), hasher.hash("abc"));
  }
}
