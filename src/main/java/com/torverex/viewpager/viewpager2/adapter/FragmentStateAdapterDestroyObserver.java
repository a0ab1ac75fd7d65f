/*
 * Cancels a runnable posted to a handler once the observed lifecycle is destroyed, then stops
 * observing that lifecycle. Both fields must be assigned before ON_DESTROY arrives.
 */
package com.torverex.viewpager.viewpager2.adapter;

import android.os.Handler;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

class FragmentStateAdapterDestroyObserver implements LifecycleEventObserver {
    Handler handler;
    Runnable pendingRunnable;

    @Override
    public void onStateChanged(LifecycleOwner owner, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            // cleanup scheduled call in case of onDestroy
            handler.removeCallbacks(pendingRunnable);
            owner.getLifecycle().removeObserver(this);
        }
    }
}
