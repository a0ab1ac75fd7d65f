// Stand-in for Xiaomi's unserved MiPush SDK: com.xiaomi.mipush.sdk.MiPushMessage.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.Map;

/**
 * A message of the Xiaomi channel as the vendor service delivers it: title, content, description
 * and the sender's extra key-value pairs.
 */
public class MiPushMessage implements Serializable {
    private final String title;
    private final String content;
    private final String description;
    private final Map<String, String> extra;

    public MiPushMessage(String title, String content, String description, Map<String, String> extra) {
        this.title = title;
        this.content = content;
        this.description = description;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public Map<String, String> getExtra() {
        return extra;
    }
}
