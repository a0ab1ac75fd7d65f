// Stand-in for the unserved JS-bridge library: jsbridge.wvjb.core.callback.ResponseCallback.
package jsbridge.wvjb.core.callback;

import jsbridge.web.core.callback.EventCallback;

/**
 * The reply channel of a WVJB message: onResponse sends its data back to the other side.
 */
public interface ResponseCallback extends EventCallback {
}
