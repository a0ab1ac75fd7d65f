/*
 * Lets JS fill the shared WebPagePool ahead of use through init, and empties it when the base URL
 * changes or the host is destroyed. init records the base URL on the calling thread, then on the
 * UI thread clears the pool if the URL changed and fills it. hasInit, reset only by clearing,
 * stops repeated init calls from filling the pool again.
 */
package com.reactnativecommunity.webview;

import android.app.Activity;

import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.torverex.base.util.StringUtils;

public class FCTWebViewPoolModule extends ReactContextBaseJavaModule implements LifecycleEventListener {

  private boolean hasInit = false;
  private String baseUrl = null;


  public FCTWebViewPoolModule(ReactApplicationContext reactContext) {
    super(reactContext);
    reactContext.addLifecycleEventListener(this);
  }

  @Override
  public String getName() {
    return "FCTWebViewPoolManager";
  }

  @ReactMethod
  public void init(ReadableMap params) {
    String newBaseUrl = params.getString("baseUrl");
    final boolean sameBaseUrl = StringUtils.isEqual(baseUrl, newBaseUrl);
    baseUrl = newBaseUrl;
    // Pool clearing and filling are done on the UI thread, where Android requires WebViews to be
    // used.
    UiThreadUtil.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (!sameBaseUrl) {
          clearCache();
        }
        initCache();
      }
    });
  }


  private void clearCache() {
    hasInit = false;
    WebPagePool.getInstance().clear();
  }

  private void initCache() {
    // hasInit is set even when no activity is available, so that fill is skipped and not retried
    // until clearCache resets the flag.
    if (hasInit) return;

    hasInit = true;
    Activity activity = getCurrentActivity();
    if (activity != null) {
      WebPagePool.getInstance().fill(getReactApplicationContext(), activity);
    }
  }

  @Override
  public void onHostResume() {
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
    // Clearing also resets hasInit, so an init after the host returns fills the pool again.
    this.clearCache();
  }
}
