/*
 * Stand-in for the device's media scanner under Robolectric, whose own shadow never calls back: a
 * shadow of MediaScannerConnection that finds each scanned path in the media store and calls back
 * with that row's content Uri (null for a path it doesn't hold). Register it with
 * @Config(shadows = MediaScannerShadow.class).
 */
package host;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MediaScannerConnection.class)
public class MediaScannerShadow {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        Uri videos = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // Unlike the device scanner, this ignores mimeTypes, reads no file, adds no row, and calls
        // back synchronously on the calling thread.
        for (String path : paths) {
            Cursor cursor = context.getContentResolver().query(videos, new String[]{MediaStore.Video.Media._ID},
                    MediaStore.Video.Media.DATA + " = ?", new String[]{path}, null);
            Uri uri = cursor.moveToFirst() ? ContentUris.withAppendedId(videos, cursor.getLong(0)) : null;
            cursor.close();
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }
}
