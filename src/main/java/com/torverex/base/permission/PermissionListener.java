package com.torverex.base.permission;

import java.util.EventListener;

/**
 * The only output is the returned flag; the event exposes no setters.
 */
public interface PermissionListener extends EventListener {

    /**
     * Called when a permission result is received.
     *
     * @param event contains information about the permission request
     */
    boolean onPermissionResult(PermissionResultEvent event);
}
