/*
 * Converts a MediaItem into a plain record of six fields and serializes it as a JSONObject.
 * fromMediaItem copies the values across, and toJson then writes them under fixed keys, so callers
 * build an item first and serialize it afterwards.
 */
package com.torverex.photopicker.media;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageItem {

    private long id;
    private String filename;
    private double filesize;
    private String uri;
    private int width;
    private int height;

    public static ImageItem fromMediaItem(MediaItem mediaItem) {
        ImageItem imageItem = new ImageItem();
        imageItem.setId(mediaItem.getId());
        imageItem.setFilename(mediaItem.getName());
        imageItem.setFilesize(mediaItem.getSize());
        imageItem.setUri("file://" + mediaItem.getPath());
        imageItem.setWidth(mediaItem.getWidth());
        imageItem.setHeight(mediaItem.getHeight());
        return imageItem;
    }

    public String getFilename() {
        return filename;
    }

    public double getFilesize() {
        return filesize;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public String getUri() {
        return uri;
    }

    public int getWidth() {
        return width;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public void setFilesize(double filesize) {
        this.filesize = filesize;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Writes id, filename, filesize, uri, width and height in that order. Under org.json a null
     * filename or uri is not stored, so that key is absent from the output.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject item = new JSONObject();
        item.put("id", getId());
        item.put("filename", getFilename());
        item.put("filesize", getFilesize());
        item.put("uri", getUri());
        item.put("width", getWidth());
        item.put("height", getHeight());
        return item;
    }
}
