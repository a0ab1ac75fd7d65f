/*
 * Registers React Native's image loader under its stock name, exposing the JS methods that
 * RCTImageLoaderModule declares, with no behaviour of its own.
 */
package com.torverex.base.react.view.image;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The app's "ImageLoader": React Native's image loader module.
 */
@ReactModule(name = com.facebook.react.modules.image.ImageLoaderModule.NAME)
public class ImageLoaderModule extends RCTImageLoaderModule {

    public ImageLoaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
