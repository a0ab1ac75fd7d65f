/*
 * Builds the Fresco image pipeline config for React Native. createConfig starts from React
 * Native's default builder and then overrides it: the bitmap memory cache is capped at a quarter
 * of the heap limit, the disk cache sits in the app cache directory, a no-op trim registry is
 * installed and downsampling is turned on. Because the overrides come after the defaults, they
 * win.
 */
package com.torverex.base.util;

import android.content.Context;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.modules.fresco.FrescoModule;

public class FrescoConfigFactory {
    private static final int maxMemory = (int) Runtime.getRuntime().maxMemory();
    /**
     * For a 256 MiB heap limit, 268435456 / 4 = 67108864 bytes, so 64 MiB.
     */
    private final static int cacheSize = maxMemory / 4;

    private static void configureMemory(final com.facebook.imagepipeline.core.ImagePipelineConfig.Builder configBuilder, Context context) {
        // The arguments are max cache size, max entries, max eviction queue size, max eviction
        // queue entries and max entry size. Only the two byte totals are limited; entry counts and
        // single-entry size are not.
        com.facebook.imagepipeline.cache.MemoryCacheParams cacheParams = new com.facebook.imagepipeline.cache.MemoryCacheParams(cacheSize, Integer.MAX_VALUE, cacheSize, Integer.MAX_VALUE, Integer.MAX_VALUE);
        com.facebook.cache.disk.DiskCacheConfig diskCacheConfig = com.facebook.cache.disk.DiskCacheConfig.newBuilder(context)
                .setBaseDirectoryPath(context.getApplicationContext().getCacheDir())
                .setBaseDirectoryName("imagepipeline_cache")
                .setMaxCacheSize(83886080L) //最多占用硬盘空间大小
                .build();
        configBuilder
                .setBitmapMemoryCacheParamsSupplier(new com.facebook.common.internal.Supplier<com.facebook.imagepipeline.cache.MemoryCacheParams>() {
                    @Override
                    public com.facebook.imagepipeline.cache.MemoryCacheParams get() {
                        return cacheParams;
                    }
                })
                .setMainDiskCacheConfig(diskCacheConfig);
    }

    private static void configureListeners(final com.facebook.imagepipeline.core.ImagePipelineConfig.Builder configBuilder) {
        // The no-op registry ignores registrations, so memory trim events are not passed on to the
        // pipeline's caches.
        com.facebook.common.memory.MemoryTrimmableRegistry requestListeners = com.facebook.common.memory.NoOpMemoryTrimmableRegistry.getInstance();
        requestListeners.registerMemoryTrimmable(new com.facebook.common.memory.MemoryTrimmable() { @Override public void trim(com.facebook.common.memory.MemoryTrimType trimType) {} });
        configBuilder.setMemoryTrimmableRegistry(requestListeners);
    }

    public static com.facebook.imagepipeline.core.ImagePipelineConfig createConfig(ReactContext context) {
        com.facebook.imagepipeline.core.ImagePipelineConfig.Builder configBuilder = FrescoModule.getDefaultConfigBuilder(context);
        configureMemory(configBuilder, context);
        configureListeners(configBuilder);
        return configBuilder.setDownsampleEnabled(true).build();
    }
}
