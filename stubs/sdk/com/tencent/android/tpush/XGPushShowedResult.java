// Stand-in for the unserved Tencent push SDK: com.tencent.android.tpush.XGPushShowedResult.
package com.tencent.android.tpush;

/**
 * A notification the service has shown; the custom content is the JSON the sender attached.
 */
public class XGPushShowedResult {
    private final String customContent;

    XGPushShowedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }
}
