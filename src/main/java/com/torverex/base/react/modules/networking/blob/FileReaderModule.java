package com.torverex.base.react.modules.networking.blob;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;

/**
 * The app's "FileReaderModule": React Native's, reading blobs from the "BlobModule" (FCTBlobModule).
 */
@ReactModule(name = com.facebook.react.modules.blob.FileReaderModule.NAME)
public class FileReaderModule extends RCTFileReaderModule {

    public FileReaderModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }
}
