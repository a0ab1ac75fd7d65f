// Stand-in for the unserved VPN SDK: com.garsadex.sdk.SFUemSDK.
package com.garsadex.sdk;

import android.app.Application;

import com.garsadex.sdk.base.SFAuthResultListener;
import com.garsadex.sdk.base.SFBaseMessage;
import com.garsadex.sdk.base.SFConfig;
import com.garsadex.sdk.base.SFException;
import com.garsadex.sdk.base.SFLogoutListener;
import com.garsadex.sdk.base.SFLogoutType;
import com.garsadex.sdk.base.SFSDKMode;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The VPN sign-in service. It builds no tunnel and knows no real server: every server but the local
 * test server (host "localhost") is unreachable, and that one knows a single local test account,
 * TEST_USER with TEST_PASSWORD. Answers go to the listeners, synchronously.
 */
public class SFUemSDK {
    public static final String TEST_USER = "test";
    public static final String TEST_PASSWORD = "test";

    private static SFUemSDK instance;

    private final SFConfig config = new SFConfig();
    private final List<SFLogoutListener> logoutListeners = new ArrayList<>();
    private SFAuthResultListener authResultListener;
    private boolean online;

    public static synchronized SFUemSDK getInstance() {
        if (instance == null) {
            instance = new SFUemSDK();
        }
        return instance;
    }

    public void initSDK(Application application, SFSDKMode mode, int authTimeout, Map<String, String> extra) throws SFException {
        if (application == null) {
            throw new SFException("no application");
        }
    }

    public SFConfig getSFConfig() {
        return config;
    }

    public void setAuthResultListener(SFAuthResultListener listener) {
        this.authResultListener = listener;
    }

    public void registerLogoutListener(SFLogoutListener listener) {
        logoutListeners.add(listener);
    }

    public void clearLogoutListeners() {
        logoutListeners.clear();
    }

    /**
     * Resumes the session: true while signed in.
     */
    public boolean startAutoTicket() {
        return online;
    }

    public void startPasswordAuth(String url, String username, String password) throws MalformedURLException {
        String error = null;
        if (!"localhost".equals(new URL(url).getHost())) {
            error = "server unreachable";
        } else if (!TEST_USER.equals(username) || !TEST_PASSWORD.equals(password)) {
            error = "wrong username or password";
        }
        online = error == null;
        if (authResultListener == null) {
            return;
        }
        if (online) {
            authResultListener.onAuthSuccess(new SFBaseMessage(null));
        } else {
            authResultListener.onAuthFailed(new SFBaseMessage(error));
        }
    }

    /**
     * Ends the session and tells the logout listeners.
     */
    public void logout() {
        online = false;
        for (SFLogoutListener listener : new ArrayList<>(logoutListeners)) {
            listener.onLogout(SFLogoutType.LOGOUT_TYPE_USER, new SFBaseMessage(null));
        }
    }
}
