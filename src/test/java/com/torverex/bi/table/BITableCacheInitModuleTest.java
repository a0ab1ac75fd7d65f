/*
 * Checks the BI table's shared CellViewPool across the activity's life. After AppHost.start the
 * pool holds 500 text, 75 image and 75 placeholder cells. Stopping the host empties it, and a new
 * MainActivity set up afterwards fills it again.
 */
package com.torverex.bi.table;

import static org.junit.Assert.assertEquals;

import androidx.recyclerview.widget.RecyclerView;

import com.torverex.app.MainActivity;
import com.torverex.bi.table.render.CellViewPool;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import rnhost.AppHost;

/** The BI table's shared cell pool is filled at the start, emptied with the activity, filled again on the next resume. */
@RunWith(RobolectricTestRunner.class)
public class BITableCacheInitModuleTest {
    @Test
    public void thePoolIsFilledAtTheStartAndAgainOnTheResumeAfterTheActivityWasDestroyed() throws Exception {
        List<String> js = new ArrayList<>();
        AppHost host = AppHost.start(js::add, false);
        // CellViewPool.INSTANCE is a single object, so the same pool reference is checked before
        // and after the restart.
        RecyclerView.RecycledViewPool pool = CellViewPool.INSTANCE.getPool();
        // View types: 0 text cells, 1 image cells, 2 placeholders.
        assertEquals(500, pool.getRecycledViewCount(0));
        assertEquals(75, pool.getRecycledViewCount(1));
        assertEquals(75, pool.getRecycledViewCount(2));

        host.stop();
        assertEquals(0, pool.getRecycledViewCount(0));

        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        AppHost.settle(200);
        assertEquals(500, pool.getRecycledViewCount(0));
        assertEquals(75, pool.getRecycledViewCount(1));
        // The second activity is taken through pause, stop and destroy, so it does not stay
        // running.
        again.pause().stop().destroy();
        AppHost.settle(100);
    }
}
