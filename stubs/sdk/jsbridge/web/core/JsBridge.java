// Stand-in for the unserved JS-bridge library: jsbridge.web.core.JsBridge.
package jsbridge.web.core;

import jsbridge.wvjb.core.callback.MessageHandler;

/**
 * A two-way channel between native code and the script of a web page.
 */
public interface JsBridge {
    /**
     * Lets the page call handlerName; a later registration under the same name replaces this one.
     */
    void registerHandler(String handlerName, MessageHandler handler);

    /**
     * Calls the page's handler handlerName with data, expecting no reply.
     */
    void callHandler(String handlerName, Object data);
}
