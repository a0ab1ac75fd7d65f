/*
 * A single Robolectric test that starts the app through AppHost and checks what the React package
 * registers. It checks that the native modules looked up by their JS names are the app's classes.
 * It checks that each app module with a spec exposes exactly the public abstract methods of its
 * spec classes. It checks that the RCTImageView manager is the app's wrapper, which fetches its
 * source from a local PictureServer. The window-visibility property is set before the start and
 * cleared in the @After method.
 */
package com.torverex.base.react.wrapper;

import static org.junit.Assert.assertEquals;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JavaModuleWrapper;
import com.facebook.react.bridge.ReactModuleWithSpec;
import com.facebook.react.uimanager.UIManagerModule;
import com.torverex.base.react.modules.IntentAndroidModule;
import com.torverex.base.react.modules.NativeAnimatedModule.FCTNativeAnimatedModule;
import com.torverex.base.react.modules.PermissionsModuleWrapper;
import com.torverex.base.react.modules.networking.FCTNetworkingModule;
import com.torverex.base.react.modules.networking.blob.FCTBlobModule;
import com.torverex.base.react.modules.networking.blob.FileReaderModule;
import com.torverex.base.react.view.image.ImageLoaderModule;
import com.torverex.base.react.view.image.ReactImageManagerWrapper;
import com.torverex.testing.PictureServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTReactPackageTest {
    @Test
    public void theCoreModulesAndTheImageViewByTheirJsNamesAreTheAppsClasses() throws Exception {
        List<String> js = new ArrayList<>();
        // The resumed activity's window is visible, as on a device (Robolectric marks it so itself only under NATIVE
        // graphics); images load only in a visible window.
        System.setProperty("robolectric.areWindowsMarkedVisible", "true");
        AppHost host = AppHost.start(js::add, false);
        CatalystInstance catalyst = host.context.getCatalystInstance();
        // expected and names are paired by index. The JS name is the assertion message, so a
        // failure shows which module differs.
        Class<?>[] expected = {IntentAndroidModule.class, PermissionsModuleWrapper.class, FCTNativeAnimatedModule.class,
                FCTNetworkingModule.class, FCTBlobModule.class, FileReaderModule.class, ImageLoaderModule.class};
        String[] names = {"IntentAndroid", "PermissionsAndroid", "NativeAnimatedModule", "Networking", "BlobModule",
                "FileReaderModule", "ImageLoader"};
        for (int i = 0; i < names.length; i++) {
            assertEquals(names[i], expected[i], catalyst.getNativeModule(names[i]).getClass());
        }
        // JS reaches each method of the module's spec, StatusBarManager's too.
        for (JavaModuleWrapper wrapper : host.bridge.javaModules) {
            // Only modules in the com.torverex. package that implement ReactModuleWithSpec are
            // compared; the others are skipped.
            if (!(wrapper.getModule() instanceof ReactModuleWithSpec && wrapper.getModule().getClass().getName().startsWith("com.torverex."))) continue;
            Set<String> spec = new TreeSet<>(), exposed = new TreeSet<>();
            // Walks up the superclass chain and collects the public abstract methods declared in
            // classes under com.facebook.fbreact.specs., the generated specs.
            for (Class<?> c = wrapper.getModule().getClass(); c != null; c = c.getSuperclass()) {
                if (!c.getName().startsWith("com.facebook.fbreact.specs.")) continue;
                for (Method m : c.getDeclaredMethods()) if (Modifier.isAbstract(m.getModifiers()) && Modifier.isPublic(m.getModifiers())) spec.add(m.getName());
            }
            // The descriptor's name field is read by reflection to get the method names the bridge
            // exposes. Both sides are TreeSets, so order is ignored and any difference prints
            // sorted.
            for (JavaModuleWrapper.MethodDescriptor d : wrapper.getMethodDescriptors()) exposed.add(ReflectionHelpers.getField(d, "name"));
            assertEquals(wrapper.getName(), spec, exposed);
        }
        // JS's Image is the app's view manager's and fetches its picture from a server.
        try (PictureServer pictures = new PictureServer()) {
            // Through host console commands, tag 2 is created as an RCTImageView under root 1,
            // with a 60 x 40 source served by the local server.
            host.run("[\"call\",\"UIManager\",\"createView\",2,\"RCTImageView\",1,{\"src\":[{\"uri\":\"" + pictures.url("/picture.png")
                    + "\",\"width\":60,\"height\":40}],\"resizeMode\":\"stretch\"}]");
            host.run("[\"call\",\"UIManager\",\"setChildren\",1,[2]]");
            // The image gets a 180 x 120 frame, and the wait that follows gives the fetch time to
            // run.
            host.run("[\"frame\",1,2,0,0,180,120]");
            host.run("[\"wait\",1000]");
            assertEquals(ReactImageManagerWrapper.class, host.context.getNativeModule(UIManagerModule.class)
                    .getViewManagerRegistry_DO_NOT_USE().get("RCTImageView").getClass());
            // The server records request paths; exactly one request for the picture is expected.
            assertEquals(List.of("/picture.png"), pictures.requested);
        }
        host.stop();
    }

    @After
    public void clearWindowsMarkedVisible() {
        // This runs after the test even when the test fails, so the property cannot reach later
        // tests.
        System.clearProperty("robolectric.areWindowsMarkedVisible");
    }
}
