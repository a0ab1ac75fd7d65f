/*
 * Exposes a React Native module that lets JavaScript check the app's signing certificate, shut the
 * app down, or restart it. exitApp starts a short timer, finishes every activity in the current
 * task affinity and asks the system to kill this package's background processes, then kills its
 * own process when the timer ends. restartApp clears the React host and finishes the current
 * activity on the main thread, then relaunches the app's launch activity after a longer delay,
 * carrying over the old intent's data URI. Both lifecycle methods do nothing when no activity is
 * current.
 */
package com.torverex.device;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.ActivityCompat;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.ReactApplication;
import com.torverex.base.IFLogger;
import com.torverex.base.util.CertChecker;
import com.torverex.base.util.ApplicationHolder;

public class FCTDeviceManager extends ReactContextBaseJavaModule {
    private static final String TAG = "FCTDeviceManager";
    private Context context;


    /**
     * Milliseconds before the process is killed; the timer's tick interval equals its total, so
     * onFinish is where the work happens.
     */
    private final static int KILL_DELAY = 500;
    /**
     * Milliseconds before relaunch, queued after the immediate post below so the relaunch runs
     * once the old activity and React host have been torn down.
     */
    private final static  int RESTART_DELAY = 1500;
	public FCTDeviceManager(ReactApplicationContext context) {

		super(context);
		this.context = context;
	}

    @Override
    public String getName() {
        return TAG;
    }

    @ReactMethod
    public void checkCertValid(final Callback callback) {
        if (callback != null) {
            // The callback receives the result of CertChecker.isSignatureValid for this module's
            // context; with a null callback the check is skipped entirely.
            callback.invoke(CertChecker.isSignatureValid(context));
        }
    }


    @ReactMethod
    public void exitApp() {
        try {
            final Activity activity = getCurrentActivity();
            if (activity != null) {
                // The timer is started before the activities are finished; onFinish kills this
                // process by PID and then calls System.exit as a second stop.
                CountDownTimer countDownTimer = new CountDownTimer(KILL_DELAY, KILL_DELAY) {
                    @Override
                    public void onTick(long l) {

                    }

                    @Override
                    public void onFinish() {
                        //kill app
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);
                    }
                };
                countDownTimer.start();

                // Finishes this activity and every activity below it in the same task that shares
                // its affinity.
                ActivityCompat.finishAffinity(activity);

                //Kill background processes of this package
                ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(activity.getPackageName());

            }
        }catch (Exception e) {
            // Failures are only logged, so JavaScript gets no signal; if the exception is thrown
            // after start, the timer still fires and kills the process.
            IFLogger.error("AppExitException: " + e.getMessage());
        }
    }

    @ReactMethod
    public void restartApp() {
        final Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
            // Captured before the activity is finished so the relaunch intent can replay the same
            // data URI.
            final Uri data = currentActivity.getIntent().getData();
            Handler handler = new Handler(Looper.getMainLooper());
            // Posted to the main looper so finishing the activity and clearing the React host run
            // on the UI thread rather than on the thread that called this method.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Context context = currentActivity.getApplicationContext();
                    // Only an Application that implements ReactApplication has a host to clear;
                    // otherwise just the activity is finished.
                    if (context instanceof ReactApplication) {
                        ((ReactApplication) context).getReactNativeHost().clear();
                    }
                    currentActivity.finish();
                }
            });

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Uses the globally held Application rather than the activity, which has
                    // already been finished by the time this runs.
                    Application app = ApplicationHolder.getApplication();
                    Intent launchIntent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
                    if (launchIntent != null) {
                        // The launch intent becomes a VIEW intent with the saved URI, CLEAR_TOP so
                        // an existing instance of that activity is brought forward, and a
                        // switchLanguage extra for the relaunched screen to read.
                        launchIntent.setAction(Intent.ACTION_VIEW);
                        launchIntent.setData(data);
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        launchIntent.putExtra("switchLanguage", true);
                        app.startActivity(launchIntent);
                    }
                }
            }, RESTART_DELAY);
        }
    }
}
