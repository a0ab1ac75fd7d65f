/*
 * Mutable holder for an item's title, subtitle and checked flag, plus a position that starts at 0.
 * Only title and checked can be read back.
 */
package com.torverex.model;

/**
 * description：选中状态
 */
public class ItemState  {
    private String title;

    public String getTitle() {
        return title;
    }

    public boolean isChecked() {
        return checked;
    }

    private boolean checked;
    private String subtitle;
    private int position = 0;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }


}
