/*
 * Shows and hides a full-screen, non-cancelable splash dialog over an activity, and stores a
 * splash image URI in shared preferences. showSplashScreen and dismissSplashScreen both post their
 * work to the activity's UI thread. They share the static splashDialog and splashImageView fields,
 * so the dialog created by a show call is the one a later dismiss call finds and releases. The
 * image comes from a launchImg file in the app's external files directory when that file exists,
 * and otherwise from a bundled tablet or phone resource. Key events reaching the dialog are
 * forwarded to the activity.
 */
package com.torverex.splashscreen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.torverex.base.util.ScreenUtils;
import com.torverex.base.util.StringUtils;

import java.io.File;

public class SplashScreenController {
    /**
     * Set on the UI thread by showSplashScreen and reset to null by dismissSplashScreen after the
     * dialog is dismissed.
     */
    private static Dialog splashDialog;
    /**
     * Kept so that dismissal can clear its drawable, dropping the reference to the splash image,
     * before the view itself is released.
     */
    private static ImageView splashImageView;

    public static void dismissSplashScreen(final Activity activity) {
        if(activity == null) {
            return;
        }
        // Dialog and view operations belong on the UI thread, so the work is posted there whatever
        // thread the caller is on.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the first dismissal both fields are null, so repeated calls do nothing.
                if(splashDialog != null && splashDialog.isShowing()) {
                    splashDialog.dismiss();
                    if(splashImageView != null) {
                        splashImageView.setImageDrawable(null);
                        splashImageView = null;
                    }
                    splashDialog = null;
                }
            }
        });
    }

    /**
     * Returns without writing for a null context or an empty URI, so an empty value never
     * overwrites a stored one.
     */
    public static void saveSplashImageUri(Context context, String imgUri) {
        if(context == null || StringUtils.isEmpty(imgUri)) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("splash_image", Context.MODE_PRIVATE);
        if(sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if(editor == null) {
            return;
        }
        editor.putString("uri", imgUri);
        // apply writes to disk asynchronously, so this call returns without waiting for the write.
        editor.apply();
    }

    public static void showSplashScreen(final Activity activity) {
        if(activity == null) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No dialog is created for an activity that is already finishing.
                if(!activity.isFinishing()) {
                    splashDialog = new Dialog(activity, SplashThemeResourceIds.splashDialogThemeId);
                    splashDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                        //将按键事件转交给 Activity 处理
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                activity.onKeyDown(keyCode, event);
                            } else if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
                                activity.onKeyMultiple(keyCode, event.getRepeatCount(), event);
                            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                                activity.onKeyUp(keyCode, event);
                            }
                            // Returning false reports the event as not handled, so the dialog's
                            // own key handling still runs after the activity has seen it.
                            return false;
                        }
                    });
                    // Because the dialog is not cancelable, the back key and touches outside it do
                    // not close it; dismissSplashScreen closes it.
                    splashDialog.setCancelable(false);

                    if(!splashDialog.isShowing()) {
                        View splashLayout;
                        splashLayout = LayoutInflater.from(activity).inflate(SplashLayoutResourceIds.splashLayoutId, null);
                        ImageView imageView = splashLayout.findViewById(SplashImageViewResourceIds.splashImageViewId);
                        splashImageView = imageView;
                        String externalFilesDirPath = activity.getExternalFilesDir(null) + "/" + "launchImg";
                        String splashImagePath = "file://" + externalFilesDirPath;
                        File splashImageFile = new File(externalFilesDirPath);
                        if(splashImageFile.exists()) {
                            Uri uri = Uri.parse(splashImagePath);
                            if(uri != null) {
                                imageView.setImageURI(uri);
                            }
                        }else {
                            // When no launchImg file exists, tablets get the landscape resource
                            // and other devices the portrait one.
                            if(ScreenUtils.isTablet(activity)) {
                                imageView.setImageResource(SplashImageResourceIds.splashImageLandscapeId);
                            }else {
                                imageView.setImageResource(SplashImageResourceIds.splashImagePortraitId);
                            }
                        }

                        splashDialog.setContentView(splashLayout);
                        // Hides the status bar and lays the content out behind it, so the splash
                        // image fills the whole screen.
                        splashDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        splashDialog.show();
                    }
                }
            }
        });
    }
}
