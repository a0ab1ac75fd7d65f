// Stand-in for the unserved VPN SDK: com.garsadex.sdk.base.SFLogoutType.
package com.garsadex.sdk.base;

/**
 * Why a session ended; the stand-in ends one only on the app's request.
 */
public enum SFLogoutType {
    LOGOUT_TYPE_USER
}
