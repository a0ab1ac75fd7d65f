package com.torverex.base.util;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.fresco.FrescoModule;

public class FrescoConfigFactory {
    /**
     * Runtime.maxMemory is cast to int. With a 256 MiB heap, cacheSize is a quarter of that, 64
     * MiB.
     */
    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    private final static int cacheSize = maxMemory / 4;

    private static void configureMemory(final e.d.k.f.i_2.b_2 configBuilder, Context context) {
        e.d.k.d.q cacheParams = new e.d.k.d.q(cacheSize, Integer.MAX_VALUE, cacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
        e.d.b.b.c_2 diskCacheConfig = e.d.b.b.c_2.m(context)
                .o(context.getApplicationContext().getCacheDir())
                .n("imagepipeline_cache")
                .p(83886080L) //最多占用硬盘空间大小
                .m();
        configBuilder
                .H(new e.d.d.d.l<e.d.k.d.q>() {
                    @Override
                    public e.d.k.d.q get() {
                        return cacheParams;
                    }
                })
                .J(diskCacheConfig);
    }

    private static void configureListeners(final e.d.k.f.i_2.b_2 configBuilder) {
        e.d.d.g.c_2 requestListeners = e.d.d.g.d_2.b();
        requestListeners.a(new e.d.d.g.b_2() {});
        configBuilder.K(requestListeners);
    }

    public static e.d.k.f.i_2 createConfig(ReactContext context) {
        // The settings below are applied on top of FrescoModule's default builder, so anything
        // they do not set keeps its default.
        e.d.k.f.i_2.b_2 configBuilder = FrescoModule.getDefaultConfigBuilder(context);
        configureMemory(configBuilder, context);
        configureListeners(configBuilder);
        return configBuilder.I(true).G();
    }
}
