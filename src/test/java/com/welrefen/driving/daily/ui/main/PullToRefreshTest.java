/*
 * Launches the list on ListJobs' seeded records and adds a fifth record to the stub server behind
 * the app's back. It then plays a real pull gesture on the SwipeRefreshLayout and checks that the
 * reload shows the new record and that the refresh state ends.
 */
package com.welrefen.driving.daily.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Pulling the list down reloads it from the server. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshTest {

    @Test
    public void pullDownShowsARecordAddedMeanwhile() throws Exception {
        AppRunner app = ListJobs.runner("driver01", "drive1234!");
        try {
            app.launch();
            assertEquals(3, ListJobs.rows(app).size());
            // Record 905 is one day old, so it is the newest and comes first. 2100 − 2075 gives
            // the 25 km shown in its row.
            ListJobs.add(app.server, "905", ListJobs.CAR_B, 1, "1", 2075, 2100);

            SwipeRefreshLayout swipe = app.current().findViewById(R.id.swipe_refresh_layout);
            long t = SystemClock.uptimeMillis();
            float x = swipe.getWidth() / 2f;
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
            // The moves run from y 20 to 1000 in steps of 20, with matching event times, which is
            // a long enough pull for the layout to be refreshing once the finger is lifted.
            for (int y = 20; y <= 1000; y += 20) swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
            assertTrue(swipe.isRefreshing());
            // Robolectric draws no frames, so the spinner's settle animation is ended by hand.
            java.lang.reflect.Method end = View.class.getDeclaredMethod("onAnimationEnd");
            end.setAccessible(true);
            // Index 1 takes the layout's second child as the spinner view. A different child order
            // would end the wrong view's animation.
            end.invoke(swipe.getChildAt(1));
            app.settle();

            assertEquals(4, ListJobs.rows(app).size());
            assertTrue(ListJobs.rows(app).get(0).endsWith("|업무용|25|km"));
            assertFalse(swipe.isRefreshing());
        } finally {
            app.stop();
        }
    }
}
