/*
 * Builds a CursorLoader over the external MediaStore Files table. It returns the id, path, name,
 * MIME type, size and dimensions of each row, newest first by date added. The one-argument
 * constructor narrows the rows to images with a positive size. The three-argument constructor
 * accepts any selection and arguments but keeps the same table, columns and order.
 */
package com.torverex.photopicker;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Description 所有图片cursor
 */

public class ImageCursorLoader extends CursorLoader {

    private static final Uri filesUri = MediaStore.Files.getContentUri("external");

    private static final String[] projection = {
            MediaStore.Files.FileColumns._ID,
            MediaStore.MediaColumns.DATA,
            MediaStore.MediaColumns.DISPLAY_NAME,
            MediaStore.MediaColumns.MIME_TYPE,
            MediaStore.MediaColumns.SIZE,
            MediaStore.MediaColumns.WIDTH,
            MediaStore.MediaColumns.HEIGHT,
    };

    private static final String[] defaultSelectionArgs = buildSelectionArgs(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE);

    public ImageCursorLoader(Context context) {
        // The selection has one placeholder, for the media type, which is filled with the image
        // type. The SIZE>0 clause leaves out zero-byte entries.
        this(context, MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaStore.MediaColumns.SIZE + ">0", defaultSelectionArgs);
    }

    /**
     * Wraps a media type constant as the single string argument for the ? placeholder.
     */
    public static String[] buildSelectionArgs(int type) {
        return new String[]{String.valueOf(type)};
    }

    public ImageCursorLoader(Context context, String selection, String[] selectionArgs) {
        this(context, filesUri, projection,
                selection, selectionArgs, MediaStore.MediaColumns.DATE_ADDED + " DESC");
    }

    public ImageCursorLoader(Context context, Uri uri, String[] projection, String selection,
                              String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

}
