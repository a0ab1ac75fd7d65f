/*
 * Lets an object save its state to a Parcelable and restore it later.
 */
package com.torverex.viewpager.viewpager2.adapter;

import android.os.Parcelable;

public interface FragmentStateHolder {
    Parcelable saveState();

    void restoreState(Parcelable savedState);
}
