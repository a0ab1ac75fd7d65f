/*
 * Drives the VPN SDK for the bridge module. It holds the server address and one stored callback
 * each for init, login and logout, and routes SDK results into them. setServer must come before
 * start; start checks READ_PHONE_STATE and then initializes the SDK, registering this object as
 * auth result and logout listener. login then either reuses the last session or starts password
 * auth. SDK results arrive through the listener methods, which pick a result code for the matching
 * callback. cancelLogin and resetSdk log out, detach the listeners and replace or clear the
 * singleton.
 */
package com.torverex.vpn;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.torverex.base.IFLogger;
import com.torverex.base.util.PermissionUtils;
import com.torverex.base.util.StringUtils;
import com.garsadex.sdk.SFUemSDK;
import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFAuthType;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFSDKMode;
import com.garsadex.sdk.base.SFSDKOptions;

import java.net.URL;
import java.util.List;

public class VpnAuthController implements SFAuthResultListener, SFLogoutListener {
    private static VpnAuthController instance;
    private Application application;
    /**
     * Kept per controller, so the fresh instance made by cancelLogin runs initSDK again on its
     * next start.
     */
    private boolean needsInit = true;

    private String host;
    /**
     * The default of 0 makes login report AuthFail until setServer supplies a positive port.
     */
    private int port;

    /**
     * Placeholders holding no JS callback; sending through them ends in the exception that
     * sendResult catches and logs.
     */
    private VpnCallback initCallback = new VpnCallback(null);
    private VpnCallback loginCallback = new VpnCallback(null);
    private VpnCallback logoutCallback = new VpnCallback(null);

    //sdk实例
    private final SFUemSDK sdk;

    private VpnAuthController() {
        sdk = SFUemSDK.getInstance();
    }

    /**
     * Compares against the values saved by rememberConfig. For example, host h, port 443 and user
     * u after an earlier attempt with the same three gives true; before any attempt lastPort is 0.
     */
    private boolean matchesLastConfig(String host, int port, String username) {
        return StringUtils.equals(host, lastHost)
            && (port == this.lastPort)
            && StringUtils.equals(username, this.lastUsername);
    }

    public static VpnAuthController getInstance() {
        if (instance == null) {
            instance = new VpnAuthController();
        }
        return instance;
    }

    /**
     * False when the SDK instance is null, otherwise whatever the SDK's auto-ticket call returns.
     */
    private boolean tryAutoTicket() {
        return sdk != null && sdk.startAutoTicket();
    }

    /**
     * Called before startPasswordAuth, so a failed attempt still becomes the last config; login
     * skips auth only if tryAutoTicket also succeeds.
     */
    private void rememberConfig(String host, int port, String username) {
        lastHost = host;
        lastPort = port;
        lastUsername = username;
    }

    /**
     * Init success and failure carry AUTH_TYPE_NONE; other codes, such as AuthCancel from
     * cancelLogin, carry AUTH_TYPE_PASSWORD.
     */
    private void notifyInitResult(int result, String desc) {
        if (this.initCallback != null) {
            if (result == VpnCallback.VpnCallbackResultInitSucc) {
                this.initCallback.sendResult(result, desc, SFAuthType.AUTH_TYPE_NONE.intValue());
            } else if (result == VpnCallback.VpnCallbackResultInitFail) {
                this.initCallback.sendResult(result, desc, SFAuthType.AUTH_TYPE_NONE.intValue());
            } else {
                this.initCallback.sendResult(result, desc, SFAuthType.AUTH_TYPE_PASSWORD.intValue());
            }
        }
    }

    /**
     * Only AuthFail rewrites the text: desc timeout becomes "RESULT_VPN_AUTH_FAIL, error is
     * timeout". Every branch sends AUTH_TYPE_PASSWORD.
     */
    private void notifyLoginResult(int result, String desc) {
        if (this.loginCallback != null) {
            if (result == VpnCallback.VpnCallbackResultAuthSucc) {
                this.loginCallback.sendResult(result, desc, SFAuthType.AUTH_TYPE_PASSWORD.intValue());
            } else if (result == VpnCallback.VpnCallbackResultAuthFail) {
                String description = "RESULT_VPN_AUTH_FAIL, error is " + desc;
                this.loginCallback.sendResult(result, description, SFAuthType.AUTH_TYPE_PASSWORD.intValue());
            } else {
                this.loginCallback.sendResult(result, desc, SFAuthType.AUTH_TYPE_PASSWORD.intValue());
            }
        }
    }

    /**
     * Runs for every SDK logout event whatever its type, and sends code 3 to the stored logout
     * callback.
     */
    private void notifyLogout() {
        String desc = "RESULT_VPN_AUTH_LOGOUT";
        this.logoutCallback.sendResult(VpnCallback.VpnCallbackResultLogOut, desc, SFAuthType.AUTH_TYPE_PASSWORD.intValue());
        IFLogger.info("VPN : " + desc);
    }

    //设置认证超时时间
    private void setAuthTimeout() {
        // 设置登陆超时时间，单位：秒
        sdk.getSFConfig().setOptions(SFSDKOptions.OPTIONS_KEY_AUTH_TIMEOUT, "10");
    }

    //SDK初始化
    private void initVpn() {
        // Runs on every call; its result only appears in the success description.
        boolean linked = sdk.startAutoTicket();
        String desc = "RESULT_VPN_INIT_SUCCESS, current vpn is linked " + linked;
        // After a successful init, later calls skip initSDK and just report success again.
        if (this.needsInit) {
            try {
                // Cleared before initSDK and set again if init throws, so a failed init is retried
                // on the next call.
                this.needsInit = false;

                final int AUTHTIME_OUT = getAuthTimeout();

                // Passes the 10-second value from getAuthTimeout. The listeners are attached only
                // after this returns, so a throwing initSDK leaves none registered.
                sdk.initSDK(application, SFSDKMode.MODE_VPN, AUTHTIME_OUT, null);

                //为sdk设置登录的结果回调监听器.
                sdk.setAuthResultListener(this);

                //注册登出监听器
                sdk.registerLogoutListener(this);

                setAuthTimeout();

                notifyInitResult(VpnCallback.VpnCallbackResultInitSucc, desc);
            } catch (SFException e) {
                this.needsInit = true;
                // The SDK exception message follows the fixed prefix.
                String description = "RESULT_VPN_INIT_FAIL, error is " + e.getMessage();
                notifyInitResult(VpnCallback.VpnCallbackResultInitFail, description);
            }
        } else {
            notifyInitResult(VpnCallback.VpnCallbackResultInitSucc, desc);
        }
    }

    /**
     * Resets first, then sends AuthCancel (5) to both stored callbacks, then swaps in a fresh
     * controller. That drops the host, port, callbacks and init flag, so the next init runs
     * initSDK again.
     */
    public void cancelLogin() {
        resetSdk();
        notifyLoginResult(VpnCallback.VpnCallbackResultAuthCancel,"RESULT_VPN_AUTH_CANCEL");
        notifyInitResult(VpnCallback.VpnCallbackResultAuthCancel,"RESULT_VPN_AUTH_CANCEL");
        instance = new VpnAuthController();
    }

    /**
     * The singleton is cleared only when logout returns normally; the finally block detaches both
     * listener registrations even if it throws.
     */
    public void resetSdk() {
        if(sdk != null) {
            try {
                //注销登录
                sdk.logout();
                instance = null;
            } catch (Throwable t) {
                IFLogger.error(t.getLocalizedMessage());
            } finally {
                sdk.clearLogoutListeners();
                sdk.setAuthResultListener(null);
            }
        }
    }

    //做用户名＋密码登录
    public void login(String username, String password) {
        // Same server and username as the last attempt plus a successful auto ticket report
        // success without calling password auth.
        if (matchesLastConfig(this.host, this.port, username) && tryAutoTicket()) {
            notifyLoginResult(VpnCallback.VpnCallbackResultAuthSucc, "RESULT_VPN_AUTH_SUCCESS");
            return;
        }
        // Needs a positive port and a non-null host. Otherwise the failure goes to the login
        // callback.
        if (this.port > 0 && this.host != null) {
            IFLogger.info("VPN start to doLogin");
            rememberConfig(this.host, this.port, username);
            try {
                //拼接url
                URL url = new URL("https", this.host, this.port, "");
                //调用登录接口
                sdk.startPasswordAuth(url.toString(), username, password);
            } catch (Exception e) {
                IFLogger.error("VPN init error", e.getMessage());
                notifyLoginResult(VpnCallback.VpnCallbackResultAuthFail, e.getMessage());
            }
        } else {
            notifyLoginResult(VpnCallback.VpnCallbackResultAuthFail, "vpn-event: error url");
        }
    }

    //登出
    public void logout() {
        // The logout callback is answered from onLogout, not here.
        IFLogger.info("VPN start to doLogout");
        sdk.logout();
    }

    /**
     * Stores the application for initVpn; the activity is used only for the READ_PHONE_STATE check
     * and request.
     */
    public void start(final Application app, final Activity activity) {
        this.application = app;
        boolean phoneStatePermission = PermissionUtils.hasPermissions(activity, Manifest.permission.READ_PHONE_STATE);
        if (phoneStatePermission) {
            initVpn();
        } else {
            // With the permission missing, init waits for the user's answer: granted runs initVpn,
            // denied sends InitFail.
            PermissionUtils.createRequest(activity).addPermissions(Manifest.permission.READ_PHONE_STATE)
                    .request(activity, PermissionUtils.MODE_FIRST, new PermissionUtils.PermissionCallback() {
                        @Override
                        public void onGranted() {
                            initVpn();
                        }

                        @Override
                        public void onDenied(List<String> deniedList) {
                            notifyInitResult(VpnCallback.VpnCallbackResultInitFail, "RESULT_VPN_INIT_FAIL, error is READ_PHONE_STATE permission is denied");
                        }
                    });
        }
    }

    //认证失败
    @Override
    public void onAuthFailed(SFBaseMessage sfBaseMessage) {
        // The SDK error text becomes the suffix added by notifyLoginResult.
        notifyLoginResult(VpnCallback.VpnCallbackResultAuthFail, sfBaseMessage.mErrStr);
    }

    @Override
    public void onAuthProgress(SFAuthType sfAuthType, SFBaseMessage sfBaseMessage) {
        // Progress steps are only logged; no callback is invoked.
        IFLogger.info("onProcess");
    }

    @Override
    public void onAuthSuccess(SFBaseMessage sfBaseMessage) {
        notifyLoginResult(VpnCallback.VpnCallbackResultAuthSucc, "RESULT_VPN_AUTH_SUCCESS");
    }

    @Override
    public void onLogout(SFLogoutType sfLogoutType, SFBaseMessage sfBaseMessage) {
        notifyLogout();
    }

    /**
     * Not validated here; login checks for a non-null host and a positive port.
     */
    public void setServer(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Each setter replaces the previous wrapper, so only the latest bridge call for that action
     * receives later results.
     */
    public void setInitCallback(VpnCallback initCallback) {
        this.initCallback = initCallback;
    }

    public void setLoginCallback(VpnCallback loginCallback) {
        this.loginCallback = loginCallback;
    }

    public void setLogoutCallback(VpnCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    // SDK认证超时时间
    private int getAuthTimeout() {
        // Passed to initSDK; setAuthTimeout sets the same 10 seconds as an option string.
        return 10;
    }

    /**
     * Null and 0 until the first login that passes the server check.
     */
    private String lastHost;
    private int lastPort;
    private String lastUsername;
}
