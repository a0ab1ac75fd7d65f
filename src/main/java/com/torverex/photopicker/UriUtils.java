/*
 * Turns media URIs into file URIs. A file URI is returned unchanged, and a content URI is looked
 * up through the content resolver for its DATA path. Any other scheme, or a failed lookup, gives
 * null.
 */
package com.torverex.photopicker;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.torverex.base.IFLogger;

public class UriUtils {

    /**
     * Returns the DATA value of the first matching row. It returns null when the query gives no
     * cursor or no rows, or the column is missing. The cursor is always closed in the finally
     * block.
     */
    public static String queryFilePath(Context ctx, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = MediaStore.Images.Media.DATA;
        final String[] projection = {column};
        try {
            cursor = ctx.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } catch (IllegalArgumentException e) {
            IFLogger.error("Error in get column index");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public static Uri resolveFileUri(Context ctx, Uri uri) {
        if (uri == null) {
            return null;
        }

        Uri result = null;
        String scheme = uri.getScheme();
        if ("file".equalsIgnoreCase(scheme)) {
            result = uri;
        } else if ("content".equalsIgnoreCase(scheme)) {
            String filename = queryFilePath(ctx, uri, null, null);
            if (filename != null) {
                result = Uri.parse("file://" + filename);
            }
        }
        return result;
    }
}
