/*
 * Selected-image record; only uri is read here, as a grid cell's image source, while path and
 * thumbnail are just stored.
 */
package com.torverex.report.file.view.cell;

public class ImageItem {

  private String path;

  private String uri;

  private String thumbnail;

  public String getUri() {
    return uri;
  }

  public void setThumbnail(String thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public void setUri(String uri) {
    this.uri = uri;
  }
}
