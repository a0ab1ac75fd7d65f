// Stand-in for the unserved VPN SDK: com.garsadex.sdk.base.SFAuthResultListener.
package com.garsadex.sdk.base;

/**
 * Answers of an authentication the app started.
 */
public interface SFAuthResultListener {
    void onAuthFailed(SFBaseMessage message);

    void onAuthProgress(SFAuthType nextAuthType, SFBaseMessage message);

    void onAuthSuccess(SFBaseMessage message);
}
