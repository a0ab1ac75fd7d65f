// Stand-in for the unserved VPN SDK: com.garsadex.sdk.base.SFException.
package com.garsadex.sdk.base;

/**
 * An SDK call that failed, e.g. an init that cannot start.
 */
public class SFException extends Exception {
    public SFException(String message) {
        super(message);
    }
}
