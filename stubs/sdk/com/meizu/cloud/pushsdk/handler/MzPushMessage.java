// Stand-in for Meizu's unserved push SDK: com.meizu.cloud.pushsdk.handler.MzPushMessage.
package com.meizu.cloud.pushsdk.handler;

import java.io.Serializable;

/**
 * A message of the Meizu channel; the self-defined content is the sender's custom JSON.
 */
public class MzPushMessage implements Serializable {
    private final String selfDefineContentString;

    public MzPushMessage(String selfDefineContentString) {
        this.selfDefineContentString = selfDefineContentString;
    }

    public String getSelfDefineContentString() {
        return selfDefineContentString;
    }
}
