// Stand-in for the unserved VPN SDK: the options object SFUemSDK.getSFConfig() returns.
package com.garsadex.sdk.base;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's options, by SFSDKOptions key.
 */
public class SFConfig {
    private final Map<String, String> options = new HashMap<>();

    public void setOptions(String key, String value) {
        options.put(key, value);
    }
}
