/*
 * Holds the flags shared by the control models that extend it: visibility, enabled state, type
 * string, name and dark mode. BaseControlParser.applyCommon sets all of them except name.
 */
package com.torverex.report.model;

public class ControlModel extends ModelBase {
    private boolean visible;
    private boolean enabled;
    private String type;
    /**
     * Not set by applyCommon; TextInputParser stores the placeholder color string here.
     */
    private String name;
    private boolean dark;

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public boolean isDark() {
        return dark;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
