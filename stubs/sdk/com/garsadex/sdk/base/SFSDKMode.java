// Stand-in for the unserved VPN SDK: com.garsadex.sdk.base.SFSDKMode.
package com.garsadex.sdk.base;

/**
 * What the SDK is started for.
 */
public enum SFSDKMode {
    MODE_VPN
}
