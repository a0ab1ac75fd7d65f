// Part of the React Native host stand-in: the app started from its launcher Activity under Robolectric, and the
// JS side's commands (see Console) run through React Native's real paths. The console and the tests share it.
package rnhost;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ShadowCatalystInstanceImpl;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.modules.core.ReactChoreographer;
import com.facebook.react.uimanager.ReactRootViewTagGenerator;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.UIViewOperationQueue;
import com.torverex.app.MainActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Iterator;
import java.util.function.Consumer;

public class AppHost {
    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final ReactContext context;
    public final ShadowCatalystInstanceImpl bridge;
    private final Consumer<String> out;
    private final boolean canDraw;

    /** Starts the app from its launcher Activity and waits for the React context; out receives all that reaches JS. */
    public static AppHost start(Consumer<String> out, boolean canDraw) throws Exception {
        // React Native's and AndroidX's statics outlive a test inside one sandbox: each start begins afresh.
        ReflectionHelpers.setStaticField(ReactRootViewTagGenerator.class, "sNextRootViewTag", 1);
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(ReactChoreographer.class, "sInstance", null);
        ShadowCatalystInstanceImpl.calls.clear();
        ShadowCatalystInstanceImpl.listener = call -> out.accept("JS <- " + call);
        ShadowChoreographer.setPaused(true);
        signInstall();
        return new AppHost(Robolectric.buildActivity(MainActivity.class).setup(), out, canDraw);
    }

    /** An installed app is signed: the app gets a self-signed debug certificate (Robolectric gives it none). */
    private static void signInstall() {
        android.content.pm.PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        if (info.signatures == null) {
            info.signatures = new android.content.pm.Signature[] {new android.content.pm.Signature(java.util.Base64.getDecoder().decode(DEBUG_CERT))};
        }
    }

    /** A self-signed certificate "CN=Android Debug, O=Android, C=US" (DER, Base64). */
    private static final String DEBUG_CERT = "MIIBwzCCAWmgAwIBAgIUZPmcVjcLfV9XSuvi8We49V/pyQEwCgYIKoZIzj0EAwIwNzEWMBQGA1UEAwwNQW5kcm9pZCBEZWJ1ZzEQMA4GA1UECgwHQW5kcm9pZDELMAkGA1UEBhMCVVMwHhcNMjYxMjE3MDAzNjE1WhcNMzYxMjE0MDAzNjE1WjA3MRYwFAYDVQQDDA1BbmRyb2lkIERlYnVnMRAwDgYDVQQKDAdBbmRyb2lkMQswCQYDVQQGEwJVUzBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABFSn4Tm4N9rK4k0UFa1Dekp66EyKFPeutlDQTT0UNFBzvv2o8Kf/UpoJ9rnEJceRyH4MbXPhxJ18zHyOf/uL+0ujUzBRMB0GA1UdDgQWBBQVfIshPin+GclWcPq6k8xgzWv4ODAfBgNVHSMEGDAWgBQVfIshPin+GclWcPq6k8xgzWv4ODAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIGOaBJBs/HPa9bHy1Zm1lHw6AyF6QR6bx7xOSmXFQkgIAiEAuJTxWADbbvD1bHMtTWIDEc3QSNNo6HkTe7G7VHnFR/k=";

    private AppHost(ActivityController<MainActivity> controller, Consumer<String> out, boolean canDraw) throws Exception {
        this.controller = controller;
        this.activity = controller.get();
        this.out = out;
        this.canDraw = canDraw;
        ReactInstanceManager manager = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        ReactContext current = null;
        for (int i = 0; i < 3000 && (current = manager.getCurrentReactContext()) == null; i++) {
            settle(10);
        }
        if (current == null) throw new IllegalStateException("the React context did not start");
        context = current;
        bridge = ShadowCatalystInstanceImpl.last;
        layOut();
        // The root view runs the main component once the context is set up: wait for it, however busy the machine.
        for (int i = 0; i < 3000 && !ranApplication(); i++) {
            settle(10);
        }
        settle(200);
    }

    private static boolean ranApplication() {
        synchronized (ShadowCatalystInstanceImpl.calls) {
            return ShadowCatalystInstanceImpl.calls.stream().anyMatch(call -> "runApplication".equals(call.method));
        }
    }

    /** Runs one command (a JSON array, see Console) and lets its effects settle. */
    public void run(String line) throws Exception {
        run(new JSONArray(line));
        drainModuleQueue();
        settle(100);
    }

    /** Waits until the native-modules queue has worked off what was posted to it so far. */
    private void drainModuleQueue() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        bridge.moduleQueue.runOnQueue(done::countDown);
        for (int i = 0; i < 500 && !done.await(10, java.util.concurrent.TimeUnit.MILLISECONDS); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
        }
    }

    /** Pauses, stops and destroys the activity. */
    public void stop() throws Exception {
        controller.pause().stop().destroy();
        settle(100);
    }


    private void run(JSONArray command) throws Exception {
        switch (command.getString(0)) {
            case "call":
                bridge.callNative(command.getString(1), command.getString(2), toNative(command, 3));
                break;
            case "frame": {
                UIManagerModule uiManager = context.getNativeModule(UIManagerModule.class);
                UIViewOperationQueue queue = ReflectionHelpers.callInstanceMethod(uiManager.getUIImplementation(), "getUIViewOperationQueue");
                bridge.inBatch(() -> queue.enqueueUpdateLayout(command.optInt(1), command.optInt(2), command.optInt(3),
                        command.optInt(4), command.optInt(5), command.optInt(6)));
                break;
            }
            case "tap": {
                View view = context.getNativeModule(UIManagerModule.class).resolveView(command.getInt(1));
                View root = activity.getWindow().getDecorView();
                int[] at = new int[2];
                view.getLocationInWindow(at);
                float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
                long now = SystemClock.uptimeMillis();
                root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
                root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
                out.accept("tapped " + view.getClass().getSimpleName() + " at " + x + "," + y);
                break;
            }
            case "snap": {
                if (!canDraw) {
                    out.accept("snap: this machine cannot draw (NATIVE graphics is for x86_64 only)");
                    break;
                }
                layOut();
                View root = activity.getWindow().getDecorView();
                Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                root.draw(canvas);
                // As on a device, frames follow while the window keeps invalidating (a fade-in starts at its first frame).
                for (int frame = 0; frame < 60 && root.isDirty(); frame++) {
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
                    bitmap.eraseColor(0);
                    root.draw(canvas);
                }
                try (FileOutputStream out = new FileOutputStream(command.getString(1))) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                out.accept("snap: wrote " + command.getString(1) + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
                break;
            }
            case "wait":
                settle(command.getInt(1));
                break;
            case "intent":
                controller.newIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(command.getString(1))));
                out.accept("new intent " + command.getString(1));
                break;
            case "broadcast": {
                android.content.Intent intent = new android.content.Intent(command.getString(1)).setPackage(activity.getPackageName());
                JSONObject extras = command.optJSONObject(2);
                for (Iterator<String> keys = extras == null ? java.util.Collections.emptyIterator() : extras.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    Object value = extras.get(key);
                    if (value instanceof Integer) intent.putExtra(key, (int) (Integer) value);
                    else intent.putExtra(key, String.valueOf(value));
                }
                activity.sendBroadcast(intent);
                out.accept("broadcast " + intent.getAction());
                break;
            }
            case "grant":
                shadowOf(activity.getApplication()).grantPermissions(command.getString(1));
                out.accept("granted " + command.getString(1));
                break;
            default:
                out.accept("unknown command " + command.getString(0));
        }
    }

    /** Measures and lays out the window at the screen's size, as the paused Choreographer would not. */
    private void layOut() {
        View root = activity.getWindow().getDecorView();
        android.util.DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, screen.widthPixels, screen.heightPixels);
    }

    /**
     * Lets the background queues run and the main looper work off what they post, a frame at a time: the
     * Choreographer is paused (React Native posts a frame callback every frame), so each step runs one frame.
     */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            Thread.sleep(5);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    private static WritableNativeArray toNative(JSONArray values, int from) throws Exception {
        WritableNativeArray array = new WritableNativeArray();
        for (int i = from; i < values.length(); i++) {
            Object value = values.get(i);
            if (value == JSONObject.NULL) array.pushNull();
            else if (value instanceof Boolean) array.pushBoolean((Boolean) value);
            else if (value instanceof Number) array.pushDouble(((Number) value).doubleValue());
            else if (value instanceof String) array.pushString((String) value);
            else if (value instanceof JSONArray) array.pushArray(toNative((JSONArray) value, 0));
            else if (((JSONObject) value).has("$cb")) array.pushDouble(((JSONObject) value).getInt("$cb"));
            else array.pushMap(toNative((JSONObject) value));
        }
        return array;
    }

    private static WritableNativeMap toNative(JSONObject values) throws Exception {
        WritableNativeMap map = new WritableNativeMap();
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = values.get(key);
            if (value == JSONObject.NULL) map.putNull(key);
            else if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof String) map.putString(key, (String) value);
            else if (value instanceof JSONArray) map.putArray(key, toNative((JSONArray) value, 0));
            else map.putMap(key, toNative((JSONObject) value));
        }
        return map;
    }

}
