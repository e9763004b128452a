/*
 * Opens the driving-record list through an auto-login from saved credentials, then exercises two
 * title-bar menu items through menu(). item_2 logs out after a confirmation dialog, and item_1
 * picks another business. menu() taps the title icon, clicks the item inside the latest popup
 * window and settles, so the list screen must be current when it is called. The runner kept in the
 * app field is stopped after each test.
 */
package com.welrefen.driving.daily.ui.main;

import static com.welrefen.driving.daily.StartupRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.user.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.State;

/** The title bar menu of the driving-record list: logging out and switching business. */
@RunWith(RobolectricTestRunner.class)
public class AccountMenuTest {

    private AppRunner app;

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /** The list, reached by the intro logging in with saved credentials (the password as makePassword gives it). */
    private Activity openList(String user, String password) throws Exception {
        app = fresh(true);
        prefs().put("USER_ID", user);
        prefs().put("USER_PASSWORD", password);
        app.launch();
        // If the saved login fails, the launch stays on another screen and this assertion stops
        // the test before any menu is used.
        assertTrue(app.current() instanceof MainActivity);
        return app.current();
    }

    private void menu(int item) {
        app.click(R.id.iv_title3_right1);
        // The popup is not part of the activity's view tree, so the item is found through
        // Robolectric's latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        app.settle();
    }

    @Test
    public void logOutAsksFirstThenEndsTheSessionAndForgetsTheSavedLogin() throws Exception {
        Activity main = openList("driver03", "0716373703030303"); // "pass0000"
        menu(R.id.item_2);
        assertEquals(main.getString(R.string.POP_014), ((TextView) app.find(R.id.tv_message)).getText().toString());
        // Cancelling must keep the same activity and send no CARMN_0001 call. The logout request
        // goes out only after OK.
        app.click(R.id.btn_cancle);
        assertSame(main, app.current());
        assertTrue(app.calls("CARMN_0001").isEmpty());

        menu(R.id.item_2);
        app.click(R.id.btn_okay);
        assertEquals("driver03", sent(app.calls("CARMN_0001").get(0), "USER_ID"));
        // The stub server's loggedIn set must no longer hold the user, which shows the session
        // ended on the server side as well.
        assertFalse(app.server.state.loggedIn.contains("driver03"));
        assertTrue(app.current() instanceof LoginActivity);
        assertEquals("", prefs().get("USER_ID"));
        assertEquals("", prefs().get("USER_PASSWORD"));

        // Another user logs in next, in the same process: the list is theirs, not driver03's business.
        logIn(app, "driver02", "test5678", false);
        assertNull(app.dialog());
        assertEquals("웰레펜물류(주)", ((TextView) app.find(R.id.tv_biz_nm)).getText().toString());
    }

    @Test
    public void switchingBusinessReloadsTheListForTheChosenOne() throws Exception {
        Activity main = openList("driver01", "46279667561323334312"); // "drive1234!"
        TextView bizName = main.findViewById(R.id.tv_biz_nm);
        assertEquals("웰레펜물류(주)", bizName.getText().toString());
        menu(R.id.item_1);
        ListView list = (ListView) app.find(R.id.lv_classification);
        // The picker lists two businesses for this user. Position 1, the second one, is chosen.
        assertEquals(2, list.getAdapter().getCount());
        // performItemClick is given a null view, so the selection depends only on the position and
        // id passed.
        list.performItemClick(null, 1, 1);
        app.click(R.id.btn_okay);
        assertEquals("웰레펜렌터카", bizName.getText().toString());
        List<State.ApiCall> lists = app.calls("CARMN_1001");
        // The latest CARMN_1001 request must carry the chosen business number, which shows the
        // list was reloaded for it.
        assertEquals("2148867890", sent(lists.get(lists.size() - 1), "BIZ_NO"));

        menu(R.id.item_1); // the choice is kept: OK again keeps the second business
        app.click(R.id.btn_okay);
        assertEquals("웰레펜렌터카", bizName.getText().toString());
    }
}
