/*
 * Builds an RCTScrollView holding one tall child through UIManager commands and checks the
 * NestedScrollContainerView behind it. It covers scroll commands, taking a nested child's leftover
 * scroll, switching nested scrolling by command id 10 and by scrollEnabled, and setting and
 * clearing snapToOffsets. Tags 2 and 3 are the scroll view and its child under root 1.
 */
package com.torverex.base.react.view.scrollview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.facebook.react.uimanager.UIManagerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTNestedScrollViewManagerTest {
    @Test
    public void rctScrollViewScrollsAndTakesPartInNestedScrolling() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        host.run("[\"call\",\"UIManager\",\"createView\",2,\"RCTScrollView\",1,{}]");
        host.run("[\"call\",\"UIManager\",\"createView\",3,\"RCTView\",1,{\"backgroundColor\":-16776961}]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",2,[3]]");
        host.run("[\"call\",\"UIManager\",\"setChildren\",1,[2]]");
        // These frames make the viewport 400 high and the content 2000 high, so the largest scroll
        // offset is 2000 - 400 = 1600.
        host.run("[\"frame\",1,2,0,0,300,400]");
        host.run("[\"frame\",2,3,0,0,300,2000]");
        NestedScrollContainerView view = (NestedScrollContainerView) host.context.getNativeModule(UIManagerModule.class).resolveView(2);
        View child = view.getChildAt(0);

        // scrollTo takes [x, y, animated]. With animated false, it moves at once to y 500.
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",2,\"scrollTo\",[0,500,false]]");
        assertEquals(500, view.getScrollY());
        // a nested child's leftover scroll moves this view
        assertTrue(view.onStartNestedScroll(child, child, View.SCROLL_AXIS_VERTICAL));
        // An unconsumed vertical 100 moves the offset from 500 to 600.
        view.onNestedScroll(child, 0, 0, 0, 100);
        assertEquals(600, view.getScrollY());
        // scrollToEnd goes to the largest offset, 1600.
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",2,\"scrollToEnd\",[false]]");
        assertEquals(1600, view.getScrollY());

        // nestedScrollEnable goes by its numeric id; without an argument it changes nothing
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",2,10,[]]");
        assertTrue(view.isNestedScrollingEnabled());
        // false turns nested scrolling off, so a nested start is refused. true turns it back on.
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",2,10,[false]]");
        assertFalse(view.onStartNestedScroll(child, child, View.SCROLL_AXIS_VERTICAL));
        host.run("[\"call\",\"UIManager\",\"dispatchViewManagerCommand\",2,10,[true]]");
        assertTrue(view.onStartNestedScroll(child, child, View.SCROLL_AXIS_VERTICAL));
        // scrollEnabled false also refuses a nested start, even though nested scrolling is on.
        host.run("[\"call\",\"UIManager\",\"updateView\",2,\"RCTScrollView\",{\"scrollEnabled\":false}]");
        assertFalse(view.onStartNestedScroll(child, child, View.SCROLL_AXIS_VERTICAL));

        // snapToOffsets set and then removed again
        host.run("[\"call\",\"UIManager\",\"updateView\",2,\"RCTScrollView\",{\"snapToOffsets\":[0,100]}]");
        // A null list clears the offsets. This part passes as long as neither update throws.
        host.run("[\"call\",\"UIManager\",\"updateView\",2,\"RCTScrollView\",{\"snapToOffsets\":null}]");
        host.stop();
    }
}
