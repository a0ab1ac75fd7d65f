/*
 * Callbacks the toolbar popup invokes when its done or clear button is tapped.
 */
package com.torverex.text;

public interface ToolbarListener {

    void onDone();

    void onClear();
}
