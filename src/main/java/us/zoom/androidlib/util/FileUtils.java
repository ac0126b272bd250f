/*
 * Path helpers: an existence test that counts a null or empty path as absent, and a resolver from
 * a Uri to a plain file path.
 */
package us.zoom.androidlib.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {
    public static boolean isFileExists(String path) {
        return !StringUtil.isEmptyOrNull(path) && new File(path).exists();
    }

    /**
     * The file path behind a file: URI, or the data column of a content: URI; null otherwise.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // A Uri with no scheme is taken as a bare path, and its path is returned as is.
        if (uri.getScheme() == null || ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri,
                    new String[] {MediaStore.MediaColumns.DATA}, null, null, null)) {
                // Only the first row's column is read; any exception from the query or cursor,
                // such as an unknown column, is swallowed, and the result is null.
                if (cursor != null && cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } catch (Exception ignored) {
            }
        }
        return null;
    }
}
