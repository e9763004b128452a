/*
 * Launches the list on ListJobs' seeded records and taps the second row. It then reads the intent
 * MainActivity started for a result, without letting it run, and compares the DrivingItem parcel
 * with the record behind that row.
 */
package com.welrefen.driving.daily.ui.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.main.create.CreateOperationActivity;
import com.welrefen.driving.daily.ui.main.item.DrivingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Tapping a row opens CreateOperationActivity (rc 1001) with that row's record. */
@RunWith(RobolectricTestRunner.class)
public class OpenRecordTest {

    @Test
    public void tappedRowOpensItsRecord() throws Exception {
        AppRunner app = ListJobs.runner("driver01", "drive1234!");
        try {
            app.launch();
            Activity main = app.current();
            RecyclerView list = main.findViewById(R.id.recycler_view);
            // Rows in the one-month period come newest first: child 0 is 901 (3 days old) and
            // child 1 is 902 (9 days old), so the tap targets record 902.
            list.getChildAt(1).findViewById(R.id.ll_parent_row).performClick();

            // Peeking reads the started intent without taking it off Robolectric's queue.
            ShadowActivity.IntentForResult next = shadowOf(main).peekNextStartedActivityForResult();
            assertEquals(CreateOperationActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(1001, next.requestCode);
            DrivingItem item = next.intent.getParcelableExtra("DRIVING_ITEM");
            assertEquals("902", item.seqNo);
            assertEquals(ListJobs.CAR_B, item.carNumber);
            assertEquals(ListJobs.daysAgo(9), item.usingDate);
            assertEquals("2", item.classificationCode);
            // distanceBefore and distanceAfter hold the raw odometer strings that ListJobs.add
            // stored, with no thousands separator.
            assertEquals("2000", item.distanceBefore);
            assertEquals("2075", item.distanceAfter);
        } finally {
            app.stop();
        }
    }
}
