/*
 * Holds the Application in a static field; setApplication must run before getApplication, whose
 * assertNotNull fails while the field is unset.
 */
package com.torverex.base.util;

import android.app.Application;

public class ApplicationHolder {
    private static Application application;

    public static Application getApplication() {
        return com.facebook.infer.annotation.Assertions.assertNotNull(application);
    }

    public static void setApplication(Application application) {
        ApplicationHolder.application = application;
    }
}
