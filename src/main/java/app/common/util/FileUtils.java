/*
 * Resolves a picked or captured image Uri to a readable file path. It first tries the Uri's own
 * path, then the MediaStore DATA column, then a byte copy into the app's cache. A failure in the
 * column lookup falls through to the copy; a failure in the copy gives null.
 */
package app.common.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a picked or captured image Uri into a file path.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * A file: Uri gives its path. A content: Uri gives the MediaStore file when it has one, else
     * a copy of its data in the cache dir. Null when neither works.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        // A file: Uri already carries the path.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme is not handled.
        if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return null;
        }
        String[] projection = {MediaStore.MediaColumns.DATA};
        // try-with-resources closes the cursor. query can return null, and the check below handles
        // that.
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int column = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                String path = column >= 0 ? cursor.getString(column) : null;
                // The column path is used only if the file exists; otherwise the data is copied.
                if (path != null && new File(path).exists()) {
                    return path;
                }
            }
        } catch (RuntimeException e) {
            // Provider errors such as SecurityException are logged, and the copy is tried next.
            Logger.logException(e);
        }
        // The timestamp in the name keeps successive picks from overwriting each other.
        File copy = new File(context.getCacheDir(), "picked_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null for some providers.
            if (in == null) {
                return null;
            }
            try (OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1 at the end of the stream.
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }
            return copy.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            Logger.logException(e);
            return null;
        }
    }

    public static String getPath(Context context, Uri uri) {
        return getPathFromUri(context, uri);
    }
}
