/*
 * Called after a tap; position is -1 for the select-all item.
 */
package com.torverex.selector;

import android.view.View;

import com.torverex.model.ItemState;

public interface OnItemCheckedListener {
    void onItemChecked(View container, ItemState item, int position);
}
