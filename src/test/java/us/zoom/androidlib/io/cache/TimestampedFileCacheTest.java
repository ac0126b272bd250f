/*
 * Writes a stream through the cache for a URL, then checks that the file getFile maps that URL to
 * holds the bytes and has a recent modification time.
 */
package us.zoom.androidlib.io.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class TimestampedFileCacheTest {
    @Test
    public void writesThroughTheCacheAndStampsTheFile() throws Exception {
        TimestampedFileCache cache = new TimestampedFileCache();
        String url = "https://www.store.example/cover.png";
        File file = cache.getFile(url);
        file.delete();
        // Allows two seconds of slack, because file systems may store modification times more
        // coarsely than milliseconds.
        long before = System.currentTimeMillis() - 2000;
        assertTrue(cache.write(url, new ByteArrayInputStream("cover".getBytes()), null));
        assertEquals("cover", new String(Files.readAllBytes(file.toPath())));
        assertTrue(file.lastModified() >= before);
        file.delete();
    }
}
