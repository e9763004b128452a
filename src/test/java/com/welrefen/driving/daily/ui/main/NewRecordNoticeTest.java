/*
 * Launches the list as driver02, whose floating action menu is hidden, and checks that the
 * new-record button only raises the POP_025 dialog. After OK no dialog remains and the same
 * MainActivity is still current. ListJobs.runner is used only for its saved login and its cleared
 * filter keys, since its seeded records belong to driver01.
 */
package com.welrefen.driving.daily.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Without CRTC_PATH "Y" the new-record button only shows a notice. */
@RunWith(RobolectricTestRunner.class)
public class NewRecordNoticeTest {

    @Test
    public void newRecordButtonShowsTheNoticeAndStaysOnTheList() throws Exception {
        AppRunner app = ListJobs.runner("driver02", "test5678");
        try {
            app.launch();
            Activity main = app.current();
            assertTrue(main instanceof MainActivity);
            assertEquals(View.GONE, app.find(R.id.floating_action_menu).getVisibility());

            app.click(R.id.iv_btn_new_record);
            assertTrue(app.texts().contains(main.getString(R.string.POP_025)));
            app.click(R.id.btn_okay);
            assertNull(app.dialog());
            assertSame(main, app.current());
        } finally {
            app.stop();
        }
    }
}
