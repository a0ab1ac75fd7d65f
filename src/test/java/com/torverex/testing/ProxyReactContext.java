/*
 * Builds a ReactApplicationContext with no real bridge: the CatalystInstance, its queue
 * configuration and its one queue are dynamic proxies. Work posted to a queue runs inline on the
 * caller, and every call made on a JS module is logged to jsCalls as "Module.method [args]", so a
 * test can read what native code sent to JS right after the call returns.
 */
package com.torverex.testing;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A ReactApplicationContext whose CatalystInstance is a Proxy: every queue is the main looper, and every call
 * made on a JavaScript module is recorded as "Module.method [args]".
 */
public final class ProxyReactContext {
    public final List<String> jsCalls = new ArrayList<>();
    public final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());

    public ProxyReactContext() {
        // runOnQueue runs the work at once, so it is done before the post returns; isOnThread is
        // true only on the main looper's thread.
        MessageQueueThread main = proxy(MessageQueueThread.class, (method, args) -> {
            switch (method) {
                case "runOnQueue": ((Runnable) args[0]).run(); return null;
                case "isOnThread": return Looper.myLooper() == Looper.getMainLooper();
                default: return null;
            }
        });
        // Every getter answers the same queue, so the UI, JS and native-module queues all share
        // it.
        ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (method, args) -> main);
        CatalystInstance instance = proxy(CatalystInstance.class, (method, args) -> {
            switch (method) {
                case "getReactQueueConfiguration": return queues;
                // Each getJSModule call makes a new recording proxy for the requested interface.
                case "getJSModule": return jsModule((Class<?>) args[0]);
                default: return null;
            }
        });
        context.initializeWithInstance(instance);
    }

    private Object jsModule(Class<?> type) {
        return proxy(type, (method, args) -> {
            // No-argument methods arrive with null args and are logged with "[]".
            jsCalls.add(type.getSimpleName() + "." + method + " " + (args == null ? "[]" : Arrays.toString(args)));
            return null;
        });
    }

    private interface Handler {
        Object handle(String method, Object[] args);
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (self, method, args) -> {
            // Object's own methods are answered here so proxies behave in maps and logs: equals by
            // identity, hashCode from identityHashCode, toString as the interface name.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? self == args[0] : method.getName().equals("hashCode") ? System.identityHashCode(self) : type.getName();
            }
            return handler.handle(method.getName(), args);
        });
    }
}
