/*
 * Carries one permission request's code, the permission names and their grant results, with the
 * receiving Activity as source. The arrays are stored and returned as the same references, not as
 * copies.
 */
package com.torverex.base.permission;

import android.app.Activity;

public class PermissionResultEvent extends ActivityEvent {

    private int[] grantResults;
    private String[] permissions;
    private int requestCode;

    public PermissionResultEvent(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        super(activity);
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.grantResults = grantResults;
    }

    public int[] getGrantResults() {
        return grantResults;
    }

    public String[] getPermissions() {
        return permissions;
    }

    public int getRequestCode() {
        return requestCode;
    }
}
