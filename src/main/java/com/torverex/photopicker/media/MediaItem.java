/*
 * Describes one media file read from a MediaStore cursor row and decides whether it counts as a
 * supported image. fromCursor reads the columns by name, reduces the display name to its last path
 * segment and builds a file Uri from the data path. Other code compares items by that Uri and uses
 * the selected flag to mark UI state.
 */
package com.torverex.photopicker.media;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.Arrays;
import java.util.List;

/**
 * 媒体文件
 */
public class MediaItem {

    /**
     * isImage accepts only these three exact MIME strings, so a null or differently cased type is
     * rejected.
     */
    private static final List<String> SUPPORTED_MIME_TYPES = Arrays.asList("image/jpeg", "image/png", "image/gif");

    private long id;
    private String name;
    private String path;
    private long size;
    private String mimeType;
    private Uri uri;
    private Uri thumbUri;
    private int width;
    private int height;
    /**
     * Set only through setSelected, for example by ImageSelector.markChecked. It is not read when
     * the item is built from a cursor.
     */
    private boolean selected;

    public MediaItem() {
    }

    public MediaItem(long id) {
        this.id = id;
    }

    /**
     * Keeps the text after the last "/", for example "a/b/c.jpg" becomes "c.jpg". A null name or
     * one without a slash is returned as is.
     */
    private static String getBaseName(String filename) {
        if (filename != null && filename.contains("/")) {
            return filename.substring(filename.lastIndexOf("/") + 1, filename.length());
        }
        return filename;
    }

    public static MediaItem fromCursor(Cursor cursor) {
        // 取得媒体文件的信息
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
        String mimeType = cursor.getString(cursor.getColumnIndex("mime_type"));
        long size = cursor.getLong(cursor.getColumnIndex("_size"));
        int width = cursor.getInt(cursor.getColumnIndex("width"));
        int height = cursor.getInt(cursor.getColumnIndex("height"));
        String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        String name = getBaseName(displayName);

        MediaItem item = new MediaItem(id);
        item.setName(name);
        item.setMimeType(mimeType);
        item.setSize(size);
        item.setWidth(width);
        item.setHeight(height);
        item.setPath(path);
        item.setUri(Uri.parse("file://" + path));
        return item;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public String getMimeType() {
        return mimeType;
    }

    public Uri getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isImage() {
        return SUPPORTED_MIME_TYPES.contains(getMimeType());
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setThumbUri(Uri thumbUri) {
        this.thumbUri = thumbUri;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
