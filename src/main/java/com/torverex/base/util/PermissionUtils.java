/*
 * Checks and requests runtime permissions and routes the answers back to callbacks. createRequest
 * registers a listener in a static list, addPermissions collects the permissions not yet granted,
 * and request opens the system dialog unless its code is already pending. Results arrive as
 * PermissionResultEvent through dispatchResult, which offers each one to every listener;
 * handleResult turns a match into onGranted or onDenied.
 */
package com.torverex.base.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.torverex.base.permission.PermissionListener;
import com.torverex.base.permission.PermissionResultEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    private static PermissionRequest currentRequest;
    /**
     * These serve as request codes; requestWriteStorage passes MODE_THIRD, so its result arrives
     * under code 3.
     */
    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;
    /**
     * Listeners wait here until a result with their code is dispatched; pendingRequestCodes holds
     * the codes whose dialog is open, so the same code is not launched twice.
     */
    private static List<PermissionListener> pendingListeners = new ArrayList<>();
    private static List<Integer> pendingRequestCodes = new ArrayList<>();

    public static void requestWriteStorage(Activity activity, PermissionCallback callback) {
        // From API 33 the callback is told granted at once, without any check or dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            callback.onGranted();
            return;
        }
        if (!PermissionUtils.hasPermissions(activity.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionRequest request = PermissionUtils.createRequest(activity.getApplicationContext());
            request.addPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE).request(activity, PermissionUtils.MODE_THIRD, callback);
        } else {
            callback.onGranted();
        }
    }

    public interface PermissionCallback {
        /**
         * 授权成功回调
         */
        void onGranted();

        /**
         * 授权失败后的结果回调
         */
        void onDenied(List<String> permissions);
    }

    public static void handleResult(PermissionRequest request, int requestCode, String[] permissions, int[] grantResults) {
        // Results for other codes are ignored, since every listener sees every event.
        if (!(request.requestCode == requestCode)) {
            return;
        }
        // Every entry must be PERMISSION_GRANTED; one denial, as in [granted, denied], sends
        // onDenied.
        boolean grantedAll = grantResults.length > 0;
        for (int grantResult : grantResults) {
            // An empty grantResults means the request was cancelled, so onDenied is called.
            grantedAll = grantedAll && (grantResult == PackageManager.PERMISSION_GRANTED);
        }
        if (grantedAll) {
            request.callback.onGranted();
        } else {
            // Gets every permission that was missing when added, not only those denied: with
            // missing [A, B] and only B denied, the list is still [A, B].
            request.callback.onDenied(request.missingPermissions);
        }

    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // With no permissions passed, the loop does not run and the result is true.
        boolean hasPermission = true;
        for (String permission : permissions) {
            hasPermission = hasPermission && (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
        }
        return hasPermission;
    }

    public static void dispatchResult(PermissionResultEvent event) {
        final List<PermissionListener> pendingListeners = PermissionUtils.pendingListeners;
        // The code is freed before the listeners run, so a callback may start a new request with
        // the same code.
        PermissionUtils.pendingRequestCodes.remove(Integer.valueOf(event.getRequestCode()));
        // Every pending listener receives every event; only those whose request code matches
        // are removed.
        for (PermissionListener listener : new ArrayList<>(pendingListeners)) {
            if (listener.onPermissionResult(event)) {
                pendingListeners.remove(listener);
            }
        }
    }

    public static PermissionRequest createRequest(Context context) {
        final PermissionRequest request = new PermissionRequest();
        request.missingPermissions = new ArrayList<>();
        request.permissions = new ArrayList<>();
        request.context = new WeakReference<>(context);
        PermissionUtils.currentRequest = request;
        PermissionListener listener = new PermissionListener() {
            @Override
            public boolean onPermissionResult(PermissionResultEvent event) {
                PermissionUtils.handleResult(request, event.getRequestCode(), event.getPermissions(), event.getGrantResults());
                return request.requestCode == event.getRequestCode();
            }
        };
        // The listener is registered even if no dialog is ever launched, and it stays until a
        // result with its request code is dispatched.
        PermissionUtils.pendingListeners.add(listener);
        return request;
    }

    /**
     * Holds one permission ask: addPermissions fills missingPermissions with the ones not yet
     * granted, then request stores the code and callback and either answers at once or opens the
     * system dialog.
     */
    public static class PermissionRequest {
        private int baseCode = 18;
        private WeakReference<Context> context;
        private List<String> permissions;
        private List<String> missingPermissions;
        private PermissionCallback callback;
        private int requestCode = 18;

        private PermissionRequest() {
        }

        private void requestPermissions(Activity activity) {
            // A null callback passed to request stops here: no dialog opens and the listener stays
            // registered.
            if (callback == null) {
                return;
            }
            // If everything was already granted, or no permissions were added, onGranted runs at
            // once with no dialog.
            if (missingPermissions.isEmpty()) {
                callback.onGranted();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                callback.onDenied(missingPermissions);
            } else {
                String[] permissionsToRequest = new String[missingPermissions.size()];
                for (int i = 0; i < permissionsToRequest.length; i++) {
                    permissionsToRequest[i] = missingPermissions.get(i);
                }
                // If this code already awaits a result, no dialog opens; this request's listener
                // is still registered, so the same result event answers it.
                if (context != null && !pendingRequestCodes.contains(requestCode)) {
                    pendingRequestCodes.add(requestCode);
                    ActivityCompat.requestPermissions(activity, permissionsToRequest, requestCode);
                }
            }
        }

        public PermissionRequest addPermissions(String... permissions) {
            for (String permission : permissions) {
                // Grants are checked once here, so a change made before request is not seen again.
                if (context != null) {
                    if (ContextCompat.checkSelfPermission(
                            context.get(),
                            permission
                    ) != PackageManager.PERMISSION_GRANTED) {
                        if (!missingPermissions.contains(permission)) {
                            missingPermissions.add(permission);
                        }
                    }
                }
            }
            return this;
        }

        public void request(Activity activity, int requestCode, PermissionCallback callback) {
            // Replaces the default of 18; handleResult matches results against this value.
            this.requestCode = requestCode;
            this.callback = callback;
            requestPermissions(activity);
        }
    }
}
