/*
 * Drives ApkDownloader through Robolectric's shadow DownloadManager. The singleton is reset, and
 * every listener call is kept as status, bytes and size. report plays the system's part by setting
 * the request's status, writing the download's file and notifying the downloads content URI. One
 * test walks a whole lifecycle: refusal without a checksum, enqueueing, no second enqueue while
 * pending, running, a checksum mismatch, a failed package check, a hashToHex check, and a cancel.
 */
package com.belrozo.videobox.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.net.Uri;

import com.belrozo.videobox.AppContextHolder;
import com.belrozo.videobox.ptapp.PTApp;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApkDownloaderTest {
    private static final String URL = "https://www.store.example/psacademy.apk";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<int[]> seen = new ArrayList<>();

    private ShadowDownloadManager.ShadowRequest request(ApkDownloader downloader) {
        // downloadId is private, so it is read by reflection; the shadow DownloadManager then
        // gives back the request enqueued under that id.
        long id = ReflectionHelpers.getField(downloader, "downloadId");
        return shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id));
    }

    /** The row changes as DownloadManager reports it; the download's own file gets the content. */
    private void report(ShadowDownloadManager.ShadowRequest row, int status, String content) throws Exception {
        row.setStatus(status);
        if (content != null) {
            File file = new File(row.getDestination().getPath());
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Notifies observers of the downloads URI only after the status and file are updated, so
        // they read the new state.
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/"), null);
    }

    @Test
    public void downloadsReportsProgressAndInstallsNothingThatFailsTheChecks() throws Exception {
        AppContextHolder.init(app);
        // The downloader is a singleton; clearing sInstance gives this test a fresh one.
        ReflectionHelpers.setStaticField(ApkDownloader.class, "sInstance", null);
        ApkDownloader downloader = ApkDownloader.getInstance(app);
        // Each call is stored as {status, bytes, size}, so later asserts can compare whole
        // triples.
        downloader.addListener((status, bytes, size) -> seen.add(new int[] {status, bytes, size}));

        PTApp.getInstance().setUpdatePackage(URL, "", "psacademy.apk", "2.0");
        assertFalse("no checksum, no download", downloader.startDownload(app, ApkDownloader.getDownloadUrl()));

        // the server's checksum is the MD5 of "the update"
        String md5 = "0590c02cbb70ea021517accf602a332d";
        PTApp.getInstance().setUpdatePackage(URL, md5, "psacademy.apk", "2.0");
        assertTrue(downloader.startDownload(app, URL));
        assertEquals(2, downloader.getStatus());
        ShadowDownloadManager.ShadowRequest row = request(downloader);
        assertEquals(URL, row.getUri().toString());
        // The file name from setUpdatePackage gets the version inserted before .apk: name.apk with
        // version 2.0 becomes name-2.0.apk.
        assertEquals("psacademy-2.0.apk", row.getDestination().getLastPathSegment());
        // Marks the request as pending, so the next startDownload sees a download already in
        // progress.
        row.setStatus(DownloadManager.STATUS_PENDING);
        assertTrue(downloader.startDownload(app, URL));
        assertEquals("a pending download is not enqueued twice", 1,
                shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());

        // (Robolectric's download cursor gives sizes through getLong only, so they read 0 here)
        report(row, DownloadManager.STATUS_RUNNING, null);
        assertEquals(4, seen.get(seen.size() - 1)[0]);

        // a file other than the announced one is not installed
        report(row, DownloadManager.STATUS_SUCCESSFUL, "something else");
        assertArrayEquals(new int[] {1, 0, 0}, seen.get(seen.size() - 1));
        assertEquals(3, downloader.getStatus());

        // the right checksum, but not a package of this app signed by its maker: refused too
        assertTrue(downloader.startDownload(app, URL));
        // A start after a refusal enqueues a new request, so the row is looked up again.
        row = request(downloader);
        report(row, DownloadManager.STATUS_SUCCESSFUL, "the update");
        assertArrayEquals(new int[] {1, 0, 0}, seen.get(seen.size() - 1));
        assertEquals(3, downloader.getStatus());
        // hashToHex gives lowercase hex of the named digest, and an empty string when the runtime
        // knows no such algorithm.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
                ApkDownloader.hashToHex("abc".getBytes(), "SHA-256"));
        assertEquals("", ApkDownloader.hashToHex("abc".getBytes(), "NO-SUCH"));

        assertTrue(downloader.startDownload(app, URL));
        downloader.cancelDownload(app);
        assertEquals(1, downloader.getStatus());
        assertEquals(0, downloader.getBytesSoFar());
    }
}
