/*
 * Turns a Uri from the page's file picker into a readable local File when the object is built, and
 * reports each failure as a ToToastException whose message can be shown to the user. A "file"
 * scheme is used in place; any other scheme is streamed through the ContentResolver into
 * cache/upload under a name taken from the provider's display name. getFileSizeString divides by
 * 1024 per unit.
 */
package kr.co.CysaZo.Lib.fileupload;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import fensaza.exception.ToToastException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * The file a page asked to upload. A file Uri is used where it lies; a content Uri (the document
 * picker's) is copied under the cache folder with its display name, so the uploads can read it as
 * a file.
 */
public class AttachFileInfo {
    public final File file;

    /**
     * A null uri, an unreadable stream or a result that is not a regular file each throws, so a
     * built instance always points at an existing file.
     */
    public AttachFileInfo(Activity activity, Uri uri) throws ToToastException {
        if (uri == null) throw new ToToastException("선택한 파일이 없습니다.");

        if ("file".equals(uri.getScheme())) {
            file = new File(uri.getPath());
        } else {
            File dir = new File(activity.getCacheDir(), "upload");
            dir.mkdirs();
            // new File(name).getName() keeps only the last path segment, so a display name like
            // "a/b.pdf" is stored as "b.pdf" directly in upload/; picking two files with the same
            // name overwrites the earlier copy.
            file = new File(dir, new File(getDisplayName(activity, uri)).getName());
            try {
                InputStream in = activity.getContentResolver().openInputStream(uri);
                if (in == null) throw new IOException("no stream for " + uri);
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
                } finally {
                    in.close();
                    out.close();
                }
            } catch (IOException | SecurityException e) {
                // A read failure and a refused stream both end with the same message.
                throw new ToToastException("파일을 읽을 수 없습니다.");
            }
        }

        if (!file.isFile()) throw new ToToastException("파일을 찾을 수 없습니다.");
    }

    private static String getDisplayName(Activity activity, Uri uri) {
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                // The display name is used only when the query finds a row with a non-null value;
                // otherwise the last path segment, then "upload", is used.
                if (cursor.moveToFirst() && cursor.getString(0) != null) return cursor.getString(0);
            } finally {
                cursor.close();
            }
        }
        return uri.getLastPathSegment() != null ? uri.getLastPathSegment() : "upload";
    }

    public String getFileAbsolutePath() {
        return file.getAbsolutePath();
    }

    /** The size for people, e.g. "512 B", "3.2 KB", "1.5 MB", "1.1 GB". */
    public String getFileSizeString() {
        double size = file.length();
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Example: 1,572,864 bytes becomes 1536 after one division and 1.5 after the second, so
        // the result is "1.5 MB". Units stop at GB, so 2 TB shows as "2048.0 GB".
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return unit == 0 ? (long) size + " B" : String.format(Locale.US, "%.1f %s", size, units[unit]);
    }
}
