// Stand-in for the unserved VPN SDK: com.garsadex.sdk.base.SFSDKOptions.
package com.garsadex.sdk.base;

/**
 * Keys of SFConfig options.
 */
public class SFSDKOptions {
    /** Seconds an authentication may take. */
    public static final String OPTIONS_KEY_AUTH_TIMEOUT = "auth.timeout";
}
