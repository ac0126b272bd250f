/*
 * Downloads an app update package through the system DownloadManager, reports progress to
 * registered listeners, and launches the installer only after checking the finished file.
 * startDownload enqueues the request and registers a DownloadProgressObserver on the downloads
 * provider; each change re-queries the row for downloadId, copies progress into shared fields and
 * maps the DownloadManager state to a listener code. On success the observer calls
 * queryDownloadResult, which passes the local file to handleDownloadResult, where installIfValid
 * compares the file's MD5 with the checksum captured at start and checks the package name and
 * signer certificate. A receiver for notification taps lives from a successful enqueue until
 * listeners get code 1 or 5, or until cancelDownload.
 */
package com.belrozo.videobox.appupdate;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.belrozo.cmmlib.AppUtil;
import com.belrozo.videobox.AppContextHolder;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.util.ActivityStartHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import us.zoom.androidlib.util.FileUtils;
import us.zoom.androidlib.util.IListener;
import us.zoom.androidlib.util.ListenerList;
import us.zoom.androidlib.util.OsUtil;
import us.zoom.androidlib.util.StringUtil;
import us.zoom.app.R;

public class ApkDownloader {
    private static final String TAG = "ApkDownloader";
    private static ApkDownloader sInstance = null;
    /**
     * Registered with descendants enabled, so changes to any download row fire the observer;
     * onChange narrows to downloadId itself.
     */
    private static final Uri CONTENT_URI = Uri.parse("content://downloads/");

    @NonNull
    private final DownloadManager downloadManager;
    /**
     * Set from enqueue in startDownload; -1 means no row is tracked, and resetProgress restores it
     * after each finished download.
     */
    private long downloadId = -1;
    // 1 = idle, 2 = downloading, 3 = failed
    private int status;
    @NonNull
    private ListenerList listeners = new ListenerList();
    /**
     * Copied from the download row on every observer change and exposed through getBytesSoFar and
     * getFileSize; zeroed by resetProgress.
     */
    private int bytesSoFar;
    private int fileSize;
    private DownloadProgressObserver downloadObserver;
    @Nullable
    private BroadcastReceiver notificationReceiver;
    @Nullable
    private String expectedChecksum;

    private class DownloadProgressObserver extends ContentObserver {
        /**
         * State seen at the previous change; used when the row disappears to decide whether that
         * counts as a failure.
         */
        private int lastStatus;

        public DownloadProgressObserver() {
            super(null);
        }

        @Override
        public void onChange(boolean selfChange) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);

            if (cursor != null && cursor.moveToFirst()) {
                int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                int totalSizeColumn = cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                int bytesSoFarColumn = cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                fileSize = cursor.getInt(totalSizeColumn);
                bytesSoFar = cursor.getInt(bytesSoFarColumn);
                lastStatus = downloadStatus;
                // Maps DownloadManager states to listener codes: failed gives 1, paused 2, pending
                // 3, running 4 with progress; success stops observing and lets queryDownloadResult
                // report 5 or 1.
                switch (downloadStatus) {
                    case DownloadManager.STATUS_FAILED:
                        status = 3;
                        notifyListeners(1, 0, 0);
                        unregisterDownloadObserver();
                        break;
                    case DownloadManager.STATUS_PAUSED:
                        notifyListeners(2, 0, 0);
                        break;
                    case DownloadManager.STATUS_PENDING:
                        notifyListeners(3, 0, 0);
                        break;
                    case DownloadManager.STATUS_RUNNING:
                        status = 2;
                        notifyListeners(4, bytesSoFar, fileSize);
                        break;
                    case DownloadManager.STATUS_SUCCESSFUL:
                        // Observing stops before installing so later changes to the same row do
                        // not re-enter the install path.
                        unregisterDownloadObserver();
                        queryDownloadResult();
                        break;
                    default:
                        return;
                }
            } else if (lastStatus == DownloadManager.STATUS_RUNNING) {
                status = 3;
                unregisterDownloadObserver();
                notifyListeners(1, 0, 0);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Download status codes: 1 = failed, 2 = paused, 3 = pending,
     * 4 = in progress, 5 = downloaded and install started.
     */
    public interface ApkDownloadListener extends IListener {
        void onDownloadStatus(int status, int bytesSoFar, int fileSize);
    }

    @Nullable
    public static String getDownloadUrl() {
        return PTApp.getInstance().getPackageDownloadUrl();
    }

    @Nullable
    private static String getExpectedChecksum() {
        return PTApp.getInstance().getPackageCheckSum();
    }

    private void unregisterDownloadObserver() {
        ContentResolver contentResolver = AppContextHolder.getGlobalContext().getContentResolver();
        if (contentResolver != null) {
            try {
                contentResolver.unregisterContentObserver(downloadObserver);
            } catch (Exception ignored) {
            }
        }
    }


    /**
     * Digests the bytes with the named algorithm and writes two lowercase hex characters per byte;
     * returns an empty string when the algorithm is unavailable.
     */
    public static String hashToHex(byte[] data, String algorithm) {
        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance(algorithm);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        byte[] hash = messageDigest.digest(data);
        StringBuffer hexString = new StringBuffer();
        for (int i = 0; i < hash.length; i++) {
            // Masking turns the signed byte into 0 to 255, e.g. -1 becomes 255 and prints "ff";
            // values below 16 get a leading zero, so 10 prints "0a".
            int v = hash[i] & 0xFF;
            if (v < 16) {
                hexString.append("0");
            }
            hexString.append(Integer.toHexString(v));
        }
        return hexString.toString();
    }

    /**
     * Lazily creates one shared instance under the class lock; only the first caller's context is
     * used to obtain the DownloadManager.
     */
    public static synchronized ApkDownloader getInstance(@NonNull Context context) {
        if (sInstance == null) {
            sInstance = new ApkDownloader(context);
        }
        return sInstance;
    }

    private ApkDownloader(Context context) {
        downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        status = 1;
    }

    /**
     * Opens the system downloads screen when the user taps the download's notification; returns at
     * once if a receiver is already registered.
     */
    private void registerNotificationReceiver(@NonNull final Context context) {
        if (notificationReceiver != null) {
            return;
        }

        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(@NonNull Context context, @NonNull Intent intent) {
                if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(intent.getAction())) {
                    try {
                        Intent downloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                        // The receiving context need not be an activity, so the activity is
                        // started in a new task.
                        downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ActivityStartHelper.startActivityForeground(context, downloadIntent);
                    } catch (Exception ignored) {
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        context.registerReceiver(notificationReceiver, filter);
    }

    /**
     * Errors from an already-removed receiver are ignored, and the field is cleared in any case so
     * a later download can register again.
     */
    private void unregisterNotificationReceiver(@NonNull Context context) {
        if (notificationReceiver != null) {
            try {
                context.unregisterReceiver(notificationReceiver);
            } catch (Exception ignored) {
            }
            notificationReceiver = null;
        }
    }

    /**
     * Returns "<package>-<version>.apk", or the first of "-<version>(1).apk", "(2)" and so on that
     * does not exist yet in the app's own external directory of the given type, where the download
     * lands. Returns null when the package or version is empty or the directory cannot be obtained.
     */
    private String findAvailableFileName(String directoryType) {
        String versionName = PTApp.getInstance().getLatestVersionString();
        String appPackageName = PTApp.getInstance().getPackageName();
        if (StringUtil.isEmptyOrNull(appPackageName) || StringUtil.isEmptyOrNull(versionName)) {
            return null;
        }

        File dir = null;
        try {
            dir = AppContextHolder.getGlobalContext().getExternalFilesDir(directoryType);
        } catch (Exception ignored) {
        }

        if (dir == null) {
            return null;
        }

        // Strips a trailing ".apk" from the package name so it is not repeated, e.g. "a.b.apk"
        // with version "2.0" yields "a.b-2.0.apk".
        if (appPackageName.endsWith(".apk")) {
            appPackageName = appPackageName.substring(0, appPackageName.length() - ".apk".length());
        }

        // Tries the plain name first, then "(1)", "(2)" and so on; if "a.b-2.0.apk" and
        // "a.b-2.0(1).apk" exist, "a.b-2.0(2).apk" is returned.
        int index = 0;
        while (true) {
            String apkName;
            if (index == 0) {
                apkName = appPackageName + "-" + versionName + ".apk";
            } else {
                apkName = appPackageName + "-" + versionName + "(" + index + ")" + ".apk";
            }
            if (!new File(dir.toString() + File.separator + apkName).exists()) {
                return apkName;
            }
            index++;
        }
    }

    /**
     * Codes 1 and 5 end a download, so the notification receiver is removed then; shares the
     * instance lock with addListener and removeListener.
     */
    private synchronized void notifyListeners(int status, int bytesSoFar, int fileSize) {
        // failed or finished
        if (status == 1 || status == 5) {
            unregisterNotificationReceiver(AppContextHolder.getGlobalContext());
        }
        for (IListener listener : listeners.getAll()) {
            ((ApkDownloadListener) listener).onDownloadStatus(status, bytesSoFar, fileSize);
        }
    }

    /**
     * Hashes the file at the URI's path in 10 KB chunks and returns 32 lowercase hex characters;
     * null when the file is missing, MD5 is unavailable or reading fails.
     */
    private String computeMd5(Uri uri) {

        File file = new File(uri.getPath());
        if (!file.exists()) {
            return null;
        }

        char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

        MessageDigest messageDigester;
        try {
            messageDigester = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
        try (InputStream is = new FileInputStream(file)) {
            byte[] buffer = new byte[1024 * 10];
            int len = 0;
            do {
                len = is.read(buffer);
                if (len > 0) {
                    messageDigester.update(buffer, 0, len);
                }
            } while (len > 0);

            byte[] digest = messageDigester.digest();

            char hexChars[] = new char[digest.length * 2];
            int k = 0;
            for (byte digestByte : digest) {
                // Each byte yields its high nibble then its low nibble; for (byte)0xA5 the
                // sign-extended value shifted right by 4 and masked gives 0xA, then 0x5, so "a5".
                hexChars[k++] = HEX_DIGITS[digestByte >>> 4 & 0xf];
                hexChars[k++] = HEX_DIGITS[digestByte & 0xf];
            }
            return new String(hexChars);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Launches the installer only after every check passes: a non-null URI, an MD5 equal to
     * expectedChecksum, and a matching package name and signer; returns true once the activity is
     * started.
     */
    private boolean installIfValid(@Nullable Uri uri) {

        if (uri == null) {
            return false;
        }
        String downloadMd5 = computeMd5(uri);

        if (downloadMd5 == null)
            return false;

        if (!StringUtil.isSameString(downloadMd5, expectedChecksum)) {
            return false;
        }

        if (!verifyPackageSignature(uri)) {
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // From Android N on, a file URI cannot be handed to another app, so the file is re-exposed
        // through FileProvider with read permission granted to the installer.
        if (OsUtil.isAtLeastN()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            File file = new File(FileUtils.getPathFromUri(AppContextHolder.getGlobalContext(), uri));
            String authorities = AppContextHolder.getGlobalContext().getResources().getString(R.string.zm_app_provider);
            uri = FileProvider.getUriForFile(AppContextHolder.getGlobalContext(), authorities, file);
        }

        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        ActivityStartHelper.startActivityForeground(AppContextHolder.getGlobalContext(), intent);

        return true;
    }


    // 校验签名
    private boolean verifyPackageSignature(@NonNull Uri uri) {

        PackageManager pm = AppContextHolder.getGlobalContext().getPackageManager();

        int flag = PackageManager.GET_SIGNATURES;
        if (OsUtil.isAtLeastP()) {
            // From Android P the signer list is read from signingInfo, which this flag fills;
            // older versions use the signatures array.
            flag |= PackageManager.GET_SIGNING_CERTIFICATES;
        }

        if (uri.getPath() == null) {
            return false;
        }

        PackageInfo apkPackage = pm.getPackageArchiveInfo(uri.getPath(), flag);
        if (apkPackage == null) {
            return false;
        }
        if (apkPackage.applicationInfo == null || apkPackage.applicationInfo.packageName == null
                || !apkPackage.applicationInfo.packageName.equalsIgnoreCase(AppUtil.getAppPackageName())) {
            return false;
        }

        Signature[] signatures = null;
        if (OsUtil.isAtLeastP()) {
            if (apkPackage.signingInfo != null) {
                signatures = apkPackage.signingInfo.getApkContentsSigners();
            }
        } else {
            signatures = apkPackage.signatures;
        }

        if (signatures == null) {
            return false;
        }
        // Hashes the first signer's encoded certificate; the comparison ignores case because
        // hashToHex emits lowercase hex.
        String sha256 = hashToHex(signatures[0].toByteArray(), "SHA-256");
        if (!"60B75724B34686E52BDE944969DE120F16BD6D959788D54384494CAEDD4E445D".equalsIgnoreCase(sha256)) {
            return false;
        }
        return true;
    }

    @SuppressLint("NewApi")
    public boolean startDownload(@Nullable Context context, String downloadUrl) {
        if (context == null) {
            return false;
        }

        expectedChecksum = getExpectedChecksum();
        if (StringUtil.isEmptyOrNull(expectedChecksum) || StringUtil.isEmptyOrNull(downloadUrl)) {
            return false;
        }

        final Uri downloadUri;
        try {
            downloadUri = Uri.parse(downloadUrl);
        } catch (Exception e) {
            return false;
        }

        // While a download is tracked, its row is checked first so no duplicate is enqueued; a
        // failed row clears progress, reports 1 and falls through to a fresh enqueue.
        if (status == 2) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(this.downloadId);
            Cursor cursor = downloadManager.query(query);
            if (cursor != null) {
                if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                    int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (downloadStatus) {
                        case DownloadManager.STATUS_FAILED:
                            this.bytesSoFar = 0;
                            this.fileSize = 0;
                            notifyListeners(1, 0, 0);
                            break;
                        case DownloadManager.STATUS_PAUSED:
                        case DownloadManager.STATUS_PENDING:
                        case DownloadManager.STATUS_RUNNING:
                            // the previous download is still in progress
                            cursor.close();
                            return true;
                        case DownloadManager.STATUS_SUCCESSFUL:
                            // A download that finished without the observer handling it goes
                            // straight to the install checks instead of being fetched again.
                            handleDownloadResult(Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))));
                            cursor.close();
                            return true;
                    }
                }
                cursor.close();
            }
        }
        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(downloadUri);
        } catch (Exception e) {
            status = 1;
            return false;
        }

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);

        // A fresh file name is needed for each request; the search runs in the same app-specific
        // Downloads directory the request writes to.
        String downloadFileName = findAvailableFileName(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFileName == null) {
            return false;
        }
        request.setDestinationInExternalFilesDir(AppContextHolder.getGlobalContext(), Environment.DIRECTORY_DOWNLOADS, downloadFileName);
        request.setMimeType("application/vnd.android.package-archive");
        request.setVisibleInDownloadsUi(true);
        request.setTitle(context.getString(R.string.zm_app_full_name));

        // The observer is registered and the status set to 2 before enqueue, so no change from the
        // new row is missed. Status goes back to 1, and the observer is removed, if enqueue throws.
        downloadObserver = new DownloadProgressObserver();
        context.getContentResolver().registerContentObserver(CONTENT_URI, true, downloadObserver);
        this.status = 2;
        try {
            downloadId = downloadManager.enqueue(request);
        } catch (Throwable e) {
            this.status = 1;
            unregisterDownloadObserver();
            return false;
        }
        // Uses the application context so the receiver does not depend on the caller's lifetime;
        // reached only after enqueue succeeded.
        registerNotificationReceiver(context.getApplicationContext());

        return true;
    }

    public int getBytesSoFar() {
        return bytesSoFar;
    }

    /**
     * Reads the local URI of the row for downloadId; when the row is missing the URI stays null
     * and handleDownloadResult reports failure.
     */
    public void queryDownloadResult() {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        Uri uri = null;
        if (cursor != null) {
            if (cursor.getCount() == 1 && cursor.moveToFirst()) {
                uri = Uri.parse(cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            }
            cursor.close();
        }
        handleDownloadResult(uri);
    }

    /**
     * Progress and downloadId are cleared before the checks; a launched installer returns the
     * status to idle and reports 5, any failed check sets failed and reports 1.
     */
    private void handleDownloadResult(@Nullable Uri uri) {
        resetProgress();
        if (installIfValid(uri)) {
            status = 1;
            notifyListeners(5, 0, 0);
        } else {
            status = 3;
            notifyListeners(1, 0, 0);
        }
    }

    public synchronized void addListener(ApkDownloadListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(ApkDownloadListener listener) {
        listeners.remove(listener);
    }

    private void resetProgress() {
        downloadId = -1;
        bytesSoFar = 0;
        fileSize = 0;
    }

    /**
     * Stops observing, drops the notification receiver when a context is given, removes the row
     * from DownloadManager ignoring errors, and returns to idle with progress cleared.
     */
    public void cancelDownload(@Nullable Context context) {
        if (context != null) {
            unregisterNotificationReceiver(context.getApplicationContext());
        }
        unregisterDownloadObserver();

        try {
            downloadManager.remove(downloadId);
        } catch (Exception ignored) {
        }
        status = 1;
        resetProgress();
    }

    public int getFileSize() {
        return fileSize;
    }

    /**
     * Returns 1, 2 or 3 as described at the status field.
     */
    public int getStatus() {
        return status;
    }
}
