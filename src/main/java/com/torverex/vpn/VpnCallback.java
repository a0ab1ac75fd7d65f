/*
 * Wraps a React Native Callback and defines the integer result codes shared with JS. Every result
 * goes out as one map with keys result, description and authType. reportResult derives the
 * description from describeResult and uses AUTH_TYPE_NONE, while sendResult takes all three
 * values. Any exception from invoking the callback, including the one raised when it is null, is
 * caught and logged.
 */
package com.torverex.vpn;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableMap;
import com.torverex.base.IFLogger;
import com.garsadex.sdk.base.SFAuthType;

public class VpnCallback {
    private final Callback callback;

    /**
     * Negative codes are failures, 0 is none, and positive codes are successes or other outcomes;
     * getConstants publishes them under their describeResult names.
     */
    public static final int VpnCallbackResultInitFail = -2;
    public static final int VpnCallbackResultAuthFail = -1;
    public static final int VpnCallbackResultNone = 0;
    public static final int VpnCallbackResultInitSucc = 1;
    public static final int VpnCallbackResultAuthSucc = 2;
    public static final int VpnCallbackResultLogOut = 3;
    public static final int VpnCallbackResultOther = 4;
    public static final int VpnCallbackResultAuthCancel = 5;

    public VpnCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * For example, -1 sends result -1, description VpnCallbackResultAuthFail and authType
     * AUTH_TYPE_NONE.
     */
    public void reportResult(int result) {
        int authType = SFAuthType.AUTH_TYPE_NONE.intValue();
        sendResult(result, describeResult(result), authType);
    }

    public void sendResult(int result, String description, int authType) {
        WritableMap resultMap = Arguments.createMap();
        resultMap.putInt("result",result);
        resultMap.putString("description",description);
        resultMap.putInt("authType",authType);
        try {
            this.callback.invoke(resultMap);
        } catch (Exception e) {
            IFLogger.error(e.getMessage());
        }
    }

    /**
     * Returns the constant's own name, which getConstants uses as its key; any other code leaves
     * the description empty.
     */
    public static String describeResult(int result) {
        String description = "";
        switch (result) {
            case VpnCallbackResultInitFail:
                description = "VpnCallbackResultInitFail";
                break;
            case VpnCallbackResultAuthFail:
                description = "VpnCallbackResultAuthFail";
                break;
            case VpnCallbackResultNone:
                description = "VpnCallbackResultNone";
                break;
            case VpnCallbackResultInitSucc:
                description = "VpnCallbackResultInitSucc";
                break;
            case VpnCallbackResultAuthSucc:
                description = "VpnCallbackResultAuthSucc";
                break;
            case VpnCallbackResultLogOut:
                description = "VpnCallbackResultLogOut";
                break;
            case VpnCallbackResultOther:
                description = "VpnCallbackResultOther";
                break;
            case VpnCallbackResultAuthCancel:
                description = "VpnCallbackResultAuthCancel";
                break;
            default:
                break;
        }
        return description;
    }
}
