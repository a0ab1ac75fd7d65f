/*
 * Drives the platform LoaderManager to run an ImageCursorLoader. It hands the resulting cursor, or
 * a reset, to one LoaderListener. attach must come before startLoader, because attach fetches the
 * LoaderManager from the context's current activity and holds the context weakly. detach destroys
 * the loader and drops the listener. Callbacks do nothing once the context has been collected.
 */
package com.torverex.photopicker;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;

import com.facebook.react.bridge.ReactContext;
import com.torverex.base.IFLogger;

import java.lang.ref.WeakReference;

public class MediaLoaderCallbacks implements LoaderManager.LoaderCallbacks<Cursor> {

    public interface LoaderListener {
        void onReset();

        void onLoaded(Context context, Cursor cursor);
    }

    private WeakReference<ReactContext> contextRef;
    private LoaderManager loaderManager;
    private LoaderListener listener;

    public void startLoader(Bundle args) {
        if (loaderManager != null) {
            // Loader id 1 is the same id that detach destroys. initLoader reuses an existing
            // loader with this id instead of creating a new one.
            loaderManager.initLoader(1, args, this);
        }
    }

    /**
     * With no current activity, only an error is logged and the manager is left as it was. On a
     * first attach that means startLoader does nothing.
     */
    public void attach(ReactContext context, LoaderListener loaderListener) {
        contextRef = new WeakReference<>(context);
        Activity activity = context.getCurrentActivity();
        if (activity != null) {
            loaderManager = activity.getLoaderManager();
        } else {
            IFLogger.error("FCTPhotoPickerView", "Activity is null,so it can't get LoaderManager!");
        }
        this.listener = loaderListener;
    }

    public void detach() {
        if (loaderManager != null) {
            loaderManager.destroyLoader(1);
        }
        this.listener = null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        // The listener is null after detach, so late results are dropped.
        if (listener != null) {
            listener.onLoaded(context, data);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returning null when the context is gone means no loader is created.
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        return new ImageCursorLoader(context);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Context context = contextRef.get();
        if (context == null) {
            return;
        }
        if (listener != null) {
            listener.onReset();
        }
    }
}
