// Stand-in for the React Native host (Robolectric shadow): the C++ half of the bridge. It keeps what C++
// would keep (the ReactCallback and the JavaModuleWrappers), records every call that reaches the JS side,
// and replaces destroy, whose real body frees C++ parts that do not exist here.
package com.facebook.react.bridge;

import com.facebook.react.bridge.queue.MessageQueueThread;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(CatalystInstanceImpl.class)
public class ShadowCatalystInstanceImpl {
    /** A call that reached the JS side: a JS module's function, or a callback by its id. */
    public static final class JsCall {
        public final String module;
        public final String method;
        public final int callbackId;
        public final NativeArray arguments;

        JsCall(String module, String method, int callbackId, NativeArray arguments) {
            this.module = module;
            this.method = method;
            this.callbackId = callbackId;
            this.arguments = arguments;
        }

        @Override
        public String toString() {
            return (module != null ? module + "." + method : "callback " + callbackId) + " " + arguments;
        }
    }

    /** Everything that reached the JS side, in order; a listener sees each call as it arrives. */
    public static final List<JsCall> calls = new ArrayList<>();
    public static volatile Consumer<JsCall> listener;
    public static volatile ShadowCatalystInstanceImpl last;

    @RealObject private CatalystInstanceImpl real;
    ReactCallback callback;
    public MessageQueueThread moduleQueue;
    public final List<JavaModuleWrapper> javaModules = new ArrayList<>();

    @Implementation
    protected void initializeBridge(ReactCallback callback, JavaScriptExecutor jsExecutor, MessageQueueThread jsQueue,
            MessageQueueThread moduleQueue, Collection<JavaModuleWrapper> javaModules, Collection<?> cxxModules) {
        this.callback = callback;
        this.moduleQueue = moduleQueue;
        this.javaModules.addAll(javaModules);
        last = this;
    }

    @Implementation
    protected void jniExtendNativeModules(Collection<JavaModuleWrapper> javaModules, Collection<?> cxxModules) {
        this.javaModules.addAll(javaModules);
    }

    @Implementation
    protected void jniCallJSFunction(String module, String method, NativeArray arguments) {
        record(new JsCall(module, method, -1, arguments));
    }

    @Implementation
    protected void jniCallJSCallback(int callbackID, NativeArray arguments) {
        record(new JsCall(null, null, callbackID, arguments));
    }

    private static void record(JsCall call) {
        synchronized (calls) {
            calls.add(call);
        }
        Consumer<JsCall> l = listener;
        if (l != null) l.accept(call);
    }

    /**
     * A call from JS to a native module's method, the way C++ makes it: the method's id is its index in the
     * wrapper's descriptors; the call runs on the native-modules queue and ends its batch.
     */
    public void callNative(String module, String method, ReadableNativeArray arguments) {
        for (JavaModuleWrapper wrapper : javaModules) {
            if (!wrapper.getName().equals(module)) continue;
            List<JavaModuleWrapper.MethodDescriptor> descriptors = wrapper.getMethodDescriptors();
            for (int id = 0; id < descriptors.size(); id++) {
                if (descriptors.get(id).name.equals(method)) {
                    final int methodId = id;
                    moduleQueue.runOnQueue(() -> {
                        wrapper.invoke(methodId, arguments);
                        callback.onBatchComplete();
                    });
                    return;
                }
            }
            throw new IllegalArgumentException("no method " + module + "." + method);
        }
        throw new IllegalArgumentException("no native module " + module);
    }

    /** Runs a piece of work on the native-modules queue, then ends the batch, as C++ does after JS's calls. */
    public void inBatch(Runnable work) {
        moduleQueue.runOnQueue(() -> {
            work.run();
            callback.onBatchComplete();
        });
    }

    /** A native module's exception: told to the console's listener, then handled as React Native does. */
    @Implementation
    protected void onNativeException(Exception e) {
        System.out.println("native exception: " + e);
        e.printStackTrace(System.out);
        reflector(CatalystInstanceImplReflector.class, real).onNativeException(e);
    }

    @ForType(CatalystInstanceImpl.class)
    interface CatalystInstanceImplReflector {
        @Direct
        void onNativeException(Exception e);
    }

    @Implementation
    public void destroy() {
        if (ReflectionHelpers.<Boolean>getField(real, "mDestroyed")) return;
        ReflectionHelpers.setField(real, "mDestroyed", true);
        NativeModuleRegistry registry = ReflectionHelpers.getField(real, "mNativeModuleRegistry");
        moduleQueue.runOnQueue(registry::notifyJSInstanceDestroy);
    }
}
