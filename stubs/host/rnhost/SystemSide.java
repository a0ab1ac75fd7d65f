// Part of the React Native host stand-in: the system's side of the started app. After each command it prints the
// activities the app started and the permissions it asked for; it answers them as the other activity or the
// system's permission dialog would (the activity is paused meanwhile, then resumed), launches the app's own
// launcher activity when the app starts it (a restart), and reads a module's constants as the bridge gives them to JS.
// It also installs the device's Settings app (one activity for the settings actions), which Robolectric lacks.
package rnhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;

import com.facebook.react.bridge.JavaModuleWrapper;
import com.torverex.app.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

final class SystemSide {
    /** What Activity.requestPermissions starts, and how the permission controller's answer comes back. */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";
    private static final String PERMISSIONS_WHO = "@android:requestPermissions:";

    private final AppHost host;
    private final Consumer<String> out;
    /** Started activities that owe the app a result, by request code. */
    private final Map<Integer, Intent> waiting = new LinkedHashMap<>();
    /** The permission dialog showing (Android shows one at a time), its request code and the answers so far. */
    private Intent asking;
    private int askingCode;
    private final Map<String, Boolean> answers = new LinkedHashMap<>();
    private final Set<String> deniedOnce = new HashSet<>();

    SystemSide(AppHost host, Consumer<String> out) {
        this.host = host;
        this.out = out;
        // The device's Settings app, so that intents for the system's settings screens resolve.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        IntentFilter filter = new IntentFilter();
        for (String action : new String[] {Settings.ACTION_SETTINGS, Settings.ACTION_WIFI_SETTINGS,
                Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_APP_NOTIFICATION_SETTINGS}) {
            filter.addAction(action);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.activity.getPackageManager()).addActivityIfNotPresent(settings);
        shadowOf(host.activity.getPackageManager()).addIntentFilterForActivity(settings, filter);
    }

    /** After each command: a finished activity is destroyed; what the app started is printed; its own launcher activity is launched. */
    void afterCommand() throws Exception {
        if (host.activity.isFinishing() && !host.activity.isDestroyed()) {
            host.controller.pause().stop().destroy();
            out.accept("finished " + host.activity.getClass().getSimpleName());
        }
        Intent launch = null;
        for (ShadowActivity.IntentForResult started; (started = shadowOf(host.activity).getNextStartedActivityForResult()) != null; ) {
            Intent intent = started.intent;
            if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
                asking = intent;
                askingCode = started.requestCode;
                answers.clear();
                out.accept("asks for permissions " + Arrays.toString(intent.getStringArrayExtra(NAMES)) + " (request code " + askingCode + ")");
                continue;
            }
            out.accept("starts " + describe(intent) + (started.requestCode >= 0 ? " (request code " + started.requestCode + ")" : ""));
            if (started.requestCode >= 0) waiting.put(started.requestCode, intent);
            if (intent.getComponent() != null && MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
                launch = intent;
            }
        }
        if (launch != null) {
            waiting.clear();
            asking = null;
            out.accept("launches " + MainActivity.class.getSimpleName());
            int ran = AppHost.ranApplications();
            host.attach(Robolectric.buildActivity(MainActivity.class, launch).setup(), ran);
        }
    }

    /** "$EXTERNAL_CACHE" in a command stands for the app's external cache folder (Robolectric makes a new one each start). */
    String withFolders(String line) {
        return line.replace("$EXTERNAL_CACHE", host.activity.getExternalCacheDir().getPath());
    }

    /** ["result", requestCode, resultCode, uri]: the started activity ends and answers, with the uri as its data. */
    void result(int requestCode, int resultCode, String uri) {
        Intent started = waiting.remove(requestCode);
        if (started == null) {
            out.accept("no started activity owes a result for request code " + requestCode);
            return;
        }
        out.accept("the started activity answers request code " + requestCode + " with result " + resultCode + (uri == null ? "" : " and " + uri));
        deliver(null, requestCode, resultCode, uri == null ? null : new Intent().setData(Uri.parse(uri)));
    }

    /** The user's choice in the permission dialog; once every asked permission has its answer, the app gets them. */
    void answer(String permission, boolean granted) {
        if (!granted) {
            // A first denial leaves the dialog free to ask again (with a rationale); a second means "don't ask again".
            shadowOf(host.activity.getPackageManager()).setShouldShowRequestPermissionRationale(permission, deniedOnce.add(permission));
        }
        if (asking == null) return;
        String[] names = asking.getStringArrayExtra(NAMES);
        if (!Arrays.asList(names).contains(permission)) return;
        answers.put(permission, granted);
        if (answers.size() < names.length) return;
        int[] results = new int[names.length];
        for (int i = 0; i < names.length; i++) results[i] = answers.get(names[i]) ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        asking = null;
        out.accept("the permission dialog answers request code " + askingCode + " (granted: " + answers + ")");
        deliver(PERMISSIONS_WHO, askingCode, Activity.RESULT_OK, new Intent(REQUEST_PERMISSIONS).putExtra(NAMES, names).putExtra(RESULTS, results));
    }

    /** As Android delivers a result: the activity behind the other one is paused, gets the result, then resumes. */
    private void deliver(String who, int requestCode, int resultCode, Intent data) {
        host.controller.pause();
        shadowOf(host.activity).internalCallDispatchActivityResult(who, requestCode, resultCode, data);
        host.controller.resume();
    }

    /** ["constants", module]: what the module's wrapper gives the bridge for JS, read on the JS thread as the bridge does. */
    void constants(String module) throws Exception {
        for (JavaModuleWrapper wrapper : host.bridge.javaModules) {
            if (!wrapper.getName().equals(module)) continue;
            CompletableFuture<Object> constants = new CompletableFuture<>();
            host.context.runOnJSQueueThread(() -> {
                try {
                    constants.complete(wrapper.getConstants());
                } catch (RuntimeException e) {
                    constants.completeExceptionally(e);
                }
            });
            out.accept("constants " + module + " " + constants.get(10, TimeUnit.SECONDS));
            return;
        }
        throw new IllegalArgumentException("no native module " + module);
    }

    /** An intent as it goes out: action, data, type, component, flags and extras (nested intents likewise). */
    static String describe(Intent intent) {
        List<String> parts = new ArrayList<>();
        if (intent.getAction() != null) parts.add("action=" + intent.getAction());
        if (intent.getData() != null) parts.add("data=" + intent.getData());
        if (intent.getType() != null) parts.add("type=" + intent.getType());
        if (intent.getComponent() != null) parts.add("component=" + intent.getComponent().flattenToShortString());
        if (intent.getFlags() != 0) parts.add("flags=0x" + Integer.toHexString(intent.getFlags()));
        Bundle extras = intent.getExtras();
        if (extras != null && !extras.isEmpty()) {
            List<String> values = new ArrayList<>();
            for (String key : new TreeSet<>(extras.keySet())) values.add(key + "=" + describe(extras.get(key)));
            parts.add("extras={" + String.join(", ", values) + "}");
        }
        return "{" + String.join(", ", parts) + "}";
    }

    private static String describe(Object value) {
        if (value instanceof Intent) return describe((Intent) value);
        if (value instanceof Parcelable[]) {
            List<String> items = new ArrayList<>();
            for (Parcelable item : (Parcelable[]) value) items.add(describe(item));
            return items.toString();
        }
        if (value instanceof Object[]) return Arrays.toString((Object[]) value);
        if (value instanceof int[]) return Arrays.toString((int[]) value);
        return String.valueOf(value);
    }
}
