/*
 * Opens the newest record from the list as driver01, checks that it opens read-only, then either
 * edits it through the title menu's item_1 or deletes it through item_2. Both paths end back on
 * MainActivity and are checked against the server's record "1".
 */
package com.welrefen.driving.daily.ui.main.create;

import static com.welrefen.driving.daily.ui.main.create.RecordRun.tap;
import static com.welrefen.driving.daily.ui.main.create.RecordRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

/** An existing record (the newest, SQNO 1, with a photo) opened from the list, edited or deleted. */
@RunWith(RobolectricTestRunner.class)
public class RecordEditTest {

    @Test
    public void existingRecordOpensReadOnlyThenSavesTheEdit() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.ll_parent_row);
            assertEquals("12가3456", text(app, R.id.txt_vehicle_info));
            assertEquals("12,045", text(app, R.id.edt_distance_after));
            assertEquals("본사 → 강남 거래처", text(app, R.id.edt_destination));
            // A record opened from the list is read-only: the distance field is disabled and save
            // is hidden.
            assertFalse(app.find(R.id.edt_distance_after).isEnabled());
            assertFalse(RecordRun.shown(app, R.id.btn_save));
            assertNotNull(((ImageView) app.find(R.id.iv_vehicleImage)).getDrawable()); // from the server's IMG_PATH

            app.click(R.id.iv_title2_right);
            RecordRun.menu(app, R.id.item_1);
            // Menu item_1 turns editing on, which shows the save button.
            assertTrue(RecordRun.shown(app, R.id.btn_save));
            RecordRun.type(app, R.id.edt_distance_after, "12080");
            app.click(R.id.ll_classification);
            tap(app, R.id.lv_classification, 1, R.id.ll_item);
            app.click(R.id.btn_okay);
            app.click(R.id.btn_save);

            assertTrue(app.current() instanceof MainActivity);
            State.DriveRecord r = app.server.state.record("1");
            // The before-distance stays 12000, so the distance becomes 12080 - 12000 = 80;
            // classification index 1 arrives as use type 2, and the photo id is kept.
            assertEquals("12000 12080 80 2 IMG00000001", r.beforeKm + " " + r.afterKm + " " + r.distanceKm + " " + r.useType + " " + r.picFileId);
            assertTrue(app.texts().contains("비업무용"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void menuItemTwoDeletesTheRecord() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.ll_parent_row);
            app.click(R.id.iv_title2_right);
            RecordRun.menu(app, R.id.item_2);
            assertTrue(app.texts().contains("운행기록을 삭제하시겠습니까?"));
            app.click(R.id.btn_okay);

            assertTrue(app.current() instanceof MainActivity);
            assertNull(app.server.state.record("1"));
            // The first CARMN_1003 call is the delete request; it also names the record's photo
            // file id.
            State.ApiCall delete = app.calls("CARMN_1003").get(0);
            assertEquals("IMG00000001", RecordRun.sent(delete, "DRV_AF_PIC_FILE_IDNT_ID"));
            // The deleted record's distance, 12045 - 12000 = 45, no longer appears on the list.
            assertFalse(app.texts().contains("45"));
        } finally {
            app.stop();
        }
    }
}
