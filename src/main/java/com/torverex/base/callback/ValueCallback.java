package com.torverex.base.callback;

/**
 * The result of an asynchronous load: a value, or none (cancelled). A failure that the receiver does not
 * handle itself ends like a cancellation.
 */
public interface ValueCallback<T> {
    void onSuccess(T result);

    void onCancel();

    default void onFailure() {
        onCancel();
    }
}
