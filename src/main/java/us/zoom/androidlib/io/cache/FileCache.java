/*
 * Maps each URL to a fixed file in a cache folder by hashing it, and fills that file from a
 * stream. getFile only computes the path, whether or not the file exists. write creates the folder
 * on demand, copies into a sibling .tmp file and renames that onto the target, so write only ever
 * moves a finished copy onto the target.
 */
package us.zoom.androidlib.io.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import us.zoom.androidlib.io.StreamUtil;
import us.zoom.androidlib.io.StreamUtil.ProgressCallback;
import us.zoom.androidlib.io.hash.Sha1StringHasher;
import us.zoom.androidlib.io.hash.StringHasher;

/**
 * Keeps one file per URL in a folder of the temp directory (the app's cache directory on
 * Android), named by the URL's hash.
 */
public class FileCache {
    private static final int BUFFER_SIZE = 32 * 1024;

    private final File cacheDir = new File(System.getProperty("java.io.tmpdir"), "zm_file_cache");
    private final StringHasher hasher = new Sha1StringHasher();

    public File getFile(String url) {
        // The same URL always yields the same file name, whatever earlier writes did.
        return new File(cacheDir, hasher.hash(url));
    }

    /**
     * Copies the stream into a temporary file and moves it into place only when the copy
     * completed; returns false when the callback cancelled it.
     */
    public boolean write(String url, InputStream is, ProgressCallback progressCallback) throws IOException {
        if (!cacheDir.isDirectory() && !cacheDir.mkdirs()) {
            throw new IOException("cannot create " + cacheDir);
        }
        File target = getFile(url);
        File tmp = new File(cacheDir, target.getName() + ".tmp");
        boolean copied = false;
        OutputStream os = new FileOutputStream(tmp);
        try {
            copied = StreamUtil.copyWithProgress(is, os, progressCallback, BUFFER_SIZE);
        } finally {
            StreamUtil.closeQuietly(os);
            // Runs even when the copy throws, so a cancelled, failed or unrenamed copy has its
            // .tmp file deleted rather than left in the folder.
            if (!copied || !tmp.renameTo(target)) {
                tmp.delete();
            }
        }
        return copied && target.exists();
    }
}
