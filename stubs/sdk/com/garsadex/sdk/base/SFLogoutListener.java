// Stand-in for the unserved VPN SDK: com.garsadex.sdk.base.SFLogoutListener.
package com.garsadex.sdk.base;

/**
 * Told when the session ends.
 */
public interface SFLogoutListener {
    void onLogout(SFLogoutType type, SFBaseMessage message);
}
