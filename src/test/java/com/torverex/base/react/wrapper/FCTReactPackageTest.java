package com.torverex.base.react.wrapper;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.CatalystInstance;
import com.torverex.base.react.modules.IntentAndroidModule;
import com.torverex.base.react.modules.NativeAnimatedModule.FCTNativeAnimatedModule;
import com.torverex.base.react.modules.PermissionsModuleWrapper;
import com.torverex.base.react.modules.networking.FCTNetworkingModule;
import com.torverex.base.react.modules.networking.blob.FCTBlobModule;
import com.torverex.base.react.modules.networking.blob.FileReaderModule;
import com.torverex.base.react.view.image.ImageLoaderModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTReactPackageTest {
    @Test
    public void theCoreModulesByTheirJsNamesAreTheAppsClasses() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        CatalystInstance catalyst = host.context.getCatalystInstance();
        Class<?>[] expected = {IntentAndroidModule.class, PermissionsModuleWrapper.class, FCTNativeAnimatedModule.class,
                FCTNetworkingModule.class, FCTBlobModule.class, FileReaderModule.class, ImageLoaderModule.class};
        String[] names = {"IntentAndroid", "PermissionsAndroid", "NativeAnimatedModule", "Networking", "BlobModule",
                "FileReaderModule", "ImageLoader"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], expected[i], catalyst.getNativeModule(names[i]).getClass());
        }
        host.stop();
    }
}
