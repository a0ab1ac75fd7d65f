/*
 * Exposes IFStatusBar under the StatusBarManager name through a pass-through constructor, adding
 * no behavior of its own.
 */
package com.torverex.base.statusbar;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

/**
 * status bar module
 */
@ReactModule(name = "StatusBarManager")
public class IFStatusBarModule extends IFStatusBar {
    public IFStatusBarModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
