// Stand-in for the unserved VPN SDK: com.garsadex.sdk.base.SFBaseMessage.
package com.garsadex.sdk.base;

/**
 * What the SDK tells its listeners; mErrStr says why an authentication failed.
 */
public class SFBaseMessage {
    public String mErrStr;

    public SFBaseMessage(String errStr) {
        this.mErrStr = errStr;
    }
}
