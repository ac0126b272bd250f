/*
 * Handles each start intent on the IntentService worker thread. It resolves the target file and
 * makes its folder, then POSTs the ids to the url and streams the response body into the file.
 * Progress goes out through the ResultReceiver only when the whole percentage changes. A static
 * flag set from outside stops the copy between reads. A cancel or any I/O failure deletes the
 * partial file before the final code is sent.
 */
package com.synolix.psacademy.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.synolix.psacademy.support.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a library file (an e-book's product_link) for the customer to the path
 * AppUtils.getLocalFilePath gives that link, posting customer_id and product_id so the store serves it
 * to its owner. It reports to the intent's "receiver": 8340 progress (int "progress", 0-100), 8342
 * done, 8344 error (String "response" the reason, "pdfUrl" the link), 8346 cancelled through
 * isCancelled, 8348 stopped because the file's folder could not be made. Downloads run one at a time.
 */
public class DownloadFileService extends IntentService {
    /**
     * Volatile so a change made on another thread is seen by the worker loop at its next read.
     * Nothing here resets it, so whoever sets it must clear it before the next download.
     */
    public static volatile boolean isCancelled;

    public DownloadFileService() {
        super("DownloadFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        ResultReceiver receiver = intent.getParcelableExtra("receiver");
        String url = intent.getStringExtra("url");
        File file = new File(AppUtils.getLocalFilePath(this, url));
        File folder = file.getParentFile();
        // An existing folder skips mkdirs; only a missing folder that cannot be created stops the
        // download, and then no request is made.
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            receiver.send(8348, null);
            return;
        }

        HttpURLConnection connection = null;
        boolean cancelled = false;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // setDoOutput makes the request a POST carrying the form body.
            connection.setDoOutput(true);
            // Both ids are form-encoded in UTF-8, so an id such as "a b" is sent as a+b.
            String body = "customer_id=" + URLEncoder.encode(intent.getStringExtra("customerId"), "UTF-8")
                    + "&product_id=" + URLEncoder.encode(intent.getStringExtra("productId"), "UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            // getResponseCode sends the request and reads the status; any status other than 200,
            // other 2xx codes included, counts as failure.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                InputStream error = connection.getErrorStream();
                // The server's error body, or text like "HTTP 404" when there is none, becomes the
                // IOException message and so the "response" string sent with 8344.
                throw new IOException(error == null ? "HTTP " + status : new String(error.readAllBytes(), "UTF-8"));
            }
            // This is -1 when the server sends no length, and the percentage then stays 0
            // throughout.
            long total = connection.getContentLengthLong();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                long received = 0;
                int reported = -1;
                for (int count; (count = in.read(buffer)) != -1; ) {
                    // Checked after each read and before the write, so a cancel takes effect
                    // within one 8192-byte buffer; try-with-resources still closes both streams.
                    if (isCancelled) {
                        cancelled = true;
                        break;
                    }
                    out.write(buffer, 0, count);
                    received += count;
                    // Example: 4194304 of 8388608 bytes gives 50. Multiplying before dividing
                    // keeps whole percents, and long arithmetic avoids overflow on large files.
                    int percent = total > 0 ? (int) (received * 100 / total) : 0;
                    // Because reported starts at -1, the first chunk always reports, and a known
                    // length gives at most 101 updates however many buffers arrive.
                    if (percent != reported) {
                        reported = percent;
                        Bundle progress = new Bundle();
                        progress.putInt("progress", percent);
                        receiver.send(8340, progress);
                    }
                }
            }
            if (cancelled) {
                // The partial file is removed, so a cancelled download does not leave a truncated
                // copy at the library path.
                file.delete();
                receiver.send(8346, null);
            } else {
                receiver.send(8342, null);
            }
        } catch (IOException e) {
            // Any I/O failure, the non-200 case included, deletes the file, which may be partial
            // or may not have been created yet.
            file.delete();
            Bundle error = new Bundle();
            error.putString("response", e.getMessage());
            error.putString("pdfUrl", url);
            receiver.send(8344, error);
        } finally {
            if (connection != null) {
                // disconnect runs on every path, whether success, cancel or error, to release the
                // connection.
                connection.disconnect();
            }
        }
    }
}
