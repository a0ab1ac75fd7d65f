/*
 * Unwraps the payload nested in push custom content JSON.
 */
package com.torverex.push.vip.message;

import com.torverex.base.IFLogger;

import org.json.JSONObject;

public class MessageContentParser {

    private static final String CUSTOM_CONTENT_KEY = "__content__";

    /**
     * Returns the "__content__" value when present and non-null, else the input unchanged, e.g.
     * '{"a":1}'; text that is not JSON, such as "abc", is logged and yields null.
     */
    public static String getCustomContent (String customContent) {
        try {
            JSONObject customObject = new JSONObject(customContent);
            if (!customObject.isNull(CUSTOM_CONTENT_KEY)) {
                return customObject.optString(CUSTOM_CONTENT_KEY);
            } else {
                return customContent;
            }
        } catch (Exception exception) {
            IFLogger.error("Xinge getMessageCustomContent error: ", exception);
        }
        return null;
    }
}
