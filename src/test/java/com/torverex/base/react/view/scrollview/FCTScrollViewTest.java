/*
 * Robolectric tests of FCTScrollView, driven through FCTScrollViewManager. The scrollView helper
 * builds each view as a 1000px viewport with 20px top and bottom padding over a 1500px child, so
 * the largest vertical scroll is 1500 - (1000 - 40) = 540. The tests set props, send manager
 * commands, fling or dispatch touches, and then check the scroll position, the events AppHost
 * records, or what a nested-scrolling parent receives. A fling only advances when runFrames steps
 * the main looper and calls computeScroll, so runFrames must follow each fling. Each test starts
 * its own AppHost and stops it at the end.
 */
package com.torverex.base.react.view.scrollview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ReactStylesDiffMap;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

@RunWith(RobolectricTestRunner.class)
public class FCTScrollViewTest {

    /** A 1000px view (padding 20 top and bottom) over 1500px content, in the app's root view. */
    private static FCTScrollView scrollView(AppHost host, FCTScrollViewManager manager, JavaOnlyMap props) {
        // The props are applied by updateProperties before the child is added, so when they arrive
        // there is nothing yet to scroll over.
        FCTScrollView view = manager.createViewInstance(new ThemedReactContext((ReactApplicationContext) host.context, host.activity));
        view.setId(5);
        manager.updateProperties(view, new ReactStylesDiffMap(props));
        View content = new View(host.activity);
        view.addView(content);
        // The padding leaves a viewport of 1000 - 20 - 20 = 960px, which is the height the 540
        // clamp uses.
        view.setPadding(0, 20, 0, 20);
        ((ViewGroup) ((ViewGroup) host.activity.findViewById(android.R.id.content)).getChildAt(0)).addView(view);
        // No real layout pass runs here, so the view is measured and laid out by hand at exactly
        // 1000 x 1000. The child is laid out separately at 1500px tall, and that height gives the
        // 540px scroll range.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 1000);
        content.layout(0, 0, 1000, 1500);
        return view;
    }

    /** Nothing draws here, so the frames that would run computeScroll are run by hand. */
    private static void runFrames(FCTScrollView view) throws Exception {
        // Runs 150 steps of 17 ms, about 2.5 s of looper time. Each step advances the paused main
        // looper and then calls computeScroll once. The host then gets a further 300 ms settle.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            view.computeScroll();
        }
        AppHost.settle(300);
    }

    @Test
    public void contentOffsetAndScrollToStayWithinTheContent() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        FCTScrollViewManager manager = new FCTScrollViewManager();
        // contentOffset is given in DIP, so the 800px target is converted with PixelUtil. Inside
        // the view it comes back to 800px.
        FCTScrollView view = scrollView(host, manager, JavaOnlyMap.of("contentOffset", JavaOnlyMap.of("y", (double) PixelUtil.toDIPFromPixel(800))));
        // The pending 800 is clamped to 1500 - 960 = 540 when the content is laid out.
        assertEquals(540, view.getScrollY());

        // The scrollTo arguments are x, y and animated. With animated set to false the move is
        // checked at once, with no frames run.
        manager.receiveCommand(view, "scrollTo", JavaOnlyArray.of(0.0, (double) PixelUtil.toDIPFromPixel(100), false));
        assertEquals(100, view.getScrollY());
        // scrollToEnd asks for the content's height plus padding: it stops at the end, 540.
        manager.receiveCommand(view, "scrollToEnd", JavaOnlyArray.of(false));
        assertEquals(540, view.getScrollY());
        host.stop();
    }

    @Test
    public void aContentOffsetOnBothAxesIsKeptAndClamped() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        FCTScrollView view = scrollView(host, new FCTScrollViewManager(), JavaOnlyMap.of("contentOffset",
                JavaOnlyMap.of("x", (double) PixelUtil.toDIPFromPixel(10), "y", (double) PixelUtil.toDIPFromPixel(800))));
        // The content is as wide as the view, so x clamps to 0 and y to 540.
        assertEquals(0, view.getScrollX());
        assertEquals(540, view.getScrollY());
        host.stop();
    }

    @Test
    public void removedSnapToOffsetsNoLongerStopAFlingOnThem() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        FCTScrollViewManager manager = new FCTScrollViewManager();
        // The offsets 0 and 100px are set at creation, and the update with null clears them. The
        // fling below then shows whether the clear took effect.
        FCTScrollView view = scrollView(host, manager, JavaOnlyMap.of("snapToOffsets", JavaOnlyArray.of(0.0, (double) PixelUtil.toDIPFromPixel(100))));
        manager.updateProperties(view, new ReactStylesDiffMap(JavaOnlyMap.of("snapToOffsets", null)));

        // Without offsets the fling is not held at 100 and runs to the end of the content.
        view.fling(0, 5000);
        runFrames(view);
        assertEquals(540, view.getScrollY());
        host.stop();
    }

    @Test
    public void aFlingRunsToTheEndOfTheContentAndReportsItsMomentum() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        FCTScrollView view = scrollView(host, new FCTScrollViewManager(), JavaOnlyMap.of("sendMomentumEvents", true));
        // The events sent during start-up and view creation are dropped, so only the gesture's own
        // events are checked.
        js.clear();

        // A quick drag up over a clickable child: the view takes the gesture over and flings.
        view.getChildAt(0).setClickable(true);
        // The finger goes down at y 400, makes three moves 60px up, 10 ms apart (340, 280, 220),
        // then lifts at 220 at 40 ms. That is 180px in 40 ms, a fast upward drag.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 400 - 60 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 100, 220, 0));
        runFrames(view);

        // The fling runs unbounded and is stopped at the real maximum.
        assertEquals(540, view.getScrollY());
        String events = js.toString();
        assertTrue(events, events.contains("topScrollBeginDrag"));
        assertTrue(events, events.contains("topScrollEndDrag"));
        assertTrue(events, events.contains("topMomentumScrollBegin"));
        assertTrue(events, events.contains("topMomentumScrollEnd"));
        // The first and last index of topMomentumScrollBegin are equal, so the event was sent
        // exactly once.
        assertTrue(events, events.indexOf("topMomentumScrollBegin") == events.lastIndexOf("topMomentumScrollBegin"));
        host.stop();
    }

    @Test
    public void consumeScrollAlwaysLeavesNothingToTheNestedParent() throws Exception {
        AppHost host = AppHost.start(s -> { }, false);
        // A one-element array, so that the anonymous parent can add to it.
        int[] parentGot = new int[1];
        // This parent accepts every nested scroll and sums the unconsumed vertical distance passed
        // to it.
        android.widget.FrameLayout parent = new android.widget.FrameLayout(host.activity) {
            @Override
            public boolean onStartNestedScroll(View child, View target, int axes) {
                return true;
            }

            @Override
            public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
                parentGot[0] += dyUnconsumed;
            }
        };
        ((ViewGroup) host.activity.getWindow().getDecorView()).addView(parent);
        // The view is moved out of the content root into the counting parent, so nested scroll is
        // passed on there.
        FCTScrollView plain = scrollView(host, new FCTScrollViewManager(), new JavaOnlyMap());
        ((ViewGroup) plain.getParent()).removeView(plain);
        parent.addView(plain);
        // The view starts at the maximum of 540, so it can take none of a further 200px downward.
        plain.scrollTo(0, 540);
        // The view accepts a vertical nested scroll from its own child, as a nested child would
        // start one.
        plain.onNestedScrollAccepted(plain.getChildAt(0), plain.getChildAt(0), View.SCROLL_AXIS_VERTICAL);
        // At the end of the content a child's leftover 200px passes on to the parent ...
        plain.onNestedScroll(plain.getChildAt(0), 0, 0, 0, 200);
        assertEquals(200, parentGot[0]);

        // ... unless consumeScrollAlways reports all of it as consumed.
        new FCTScrollViewManager().setConsumeScrollAlways(plain, true);
        plain.onNestedScroll(plain.getChildAt(0), 0, 0, 0, 200);
        // The total is still 200: the second call passed nothing on, and the view did not move.
        assertEquals(200, parentGot[0]);
        assertEquals(540, plain.getScrollY());
        host.stop();
    }
}
