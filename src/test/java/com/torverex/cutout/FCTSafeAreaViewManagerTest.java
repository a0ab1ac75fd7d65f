package com.torverex.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.facebook.react.uimanager.DisplayMetricsHolder;
import com.facebook.react.uimanager.Spacing;
import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTSafeAreaViewManagerTest {
    @Test
    public void theContainerPadsOnlyByTheCutoutItOverlapsAndDropsPaddingFromJs() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        host.run("[\"call\",\"UIManager\",\"createView\",2,\"FCTSafeAreaView\",1,{\"padding\":30}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[2]]");
        host.run("[\"frame\",1,2,0,30,320,200]");
        UIManagerModule uiManager = host.context.getNativeModule(UIManagerModule.class);
        assertTrue(uiManager.resolveView(2) instanceof FCTSafeAreaViewManager.SafeAreaView);
        CutoutShadowNode node = (CutoutShadowNode) host.bridge.moduleQueue.callOnQueue(() -> uiManager.getUIImplementation().resolveShadowNode(2)).get();
        float[] padding = ReflectionHelpers.getField(node, "mPadding");
        assertTrue(Float.isNaN(padding[Spacing.ALL]));

        // Laid out 30 below the top across the screen's width: a top cutout of 80 overlaps by 50, a right one of
        // 40 wholly, a bottom one of 50 not at all. The node's fields stand in for Yoga's layout; the view sends
        // the cutout as it does on each layout.
        ReflectionHelpers.setField(node, "mScreenWidth", DisplayMetricsHolder.getScreenDisplayMetrics().widthPixels);
        ReflectionHelpers.setField(node, "mScreenHeight", 200);
        ReflectionHelpers.setField(node, "offsetY", 30);
        uiManager.setViewLocalData(2, new Rect(0, 80, 40, 50));
        host.run("[\"wait\",0]");
        assertEquals(50, padding[Spacing.TOP], 0);
        assertEquals(40, padding[Spacing.RIGHT], 0);
        assertTrue(Float.isNaN(padding[Spacing.BOTTOM]));
        host.stop();
    }

    @Test
    public void theContainerIsCreatedWhenReactHasNoCurrentActivity() throws Exception {
        AppHost host = AppHost.start(line -> { }, false);
        // Once the activity is destroyed, React has no current activity.
        host.stop();
        host.run("[\"call\",\"UIManager\",\"createView\",2,\"FCTSafeAreaView\",1,{}]");
        assertTrue(host.context.getNativeModule(UIManagerModule.class).resolveView(2) instanceof FCTSafeAreaViewManager.SafeAreaView);
    }
}
