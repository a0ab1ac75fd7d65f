// Stand-in for the unserved JS-bridge library: jsbridge.web.core.callback.EventCallback.
package jsbridge.web.core.callback;

/**
 * Receives the page's reply to a call made from native code.
 */
public interface EventCallback {
    void onResponse(Object data);
}
