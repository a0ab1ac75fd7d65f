/*
 * Implements LifecycleEventObserver, so an instance can be added to a Lifecycle and receive its
 * state-change events through onStateChanged.
 */
package com.torverex.viewpager.viewpager2.adapter;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class FragmentStateAdapterLifecycleObserver implements LifecycleEventObserver {
    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        throw null;
    }
}
