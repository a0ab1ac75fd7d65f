// Stand-in for the unserved VPN SDK: com.garsadex.sdk.base.SFAuthType.
package com.garsadex.sdk.base;

/**
 * The kind of authentication a result belongs to.
 */
public enum SFAuthType {
    AUTH_TYPE_NONE(0),
    AUTH_TYPE_PASSWORD(1);

    private final int value;

    SFAuthType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
