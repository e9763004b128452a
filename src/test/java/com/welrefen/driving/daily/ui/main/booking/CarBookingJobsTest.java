/*
 * Drives the booking screen through the BookingScreen helpers and checks both what reaches the
 * server and what the screen shows afterwards. openBookingScreen opens a fresh screen before each
 * test, and stop ends the app after it, so no state carries between tests. Every test first
 * searches hours 8 to 16 on day D, then acts on a row and reads the newest request of a given code
 * with s.last. The groups string compares the list as text: the first group's cars, then the
 * second group's cars, each flagged Y or N.
 */
package com.welrefen.driving.daily.ui.main.booking;

import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.CAR1;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.CAR2;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.CAR3;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.D;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.welrefen.driving.daily.R;
import com.webcash.sws.pref.PreferenceDelegator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The car booking jobs, from the app's start against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class CarBookingJobsTest {

    /**
     * Rebuilt before each test; tests reach the app runner through s.app, the screen through
     * s.screen and the server's call log through s.st.
     */
    private BookingScreen s;

    @Before
    public void openBookingScreen() throws Exception {
        s = new BookingScreen();
        s.open();
    }

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed, so each test starts with a fresh
        // app.
        s.app.stop();
    }

    @Test
    public void searchesThePickedPeriodAndSetsMyBookingsApart() {
        s.search(8, 16);

        JsonObject sent = s.last("CARMN_2004");
        // Joining the four request fields with spaces lets one assertion check the whole period:
        // day D at hour 08 through day D at hour 16.
        assertEquals(D + " 08 " + D + " 16", sent.get("START_DT").getAsString() + " " + sent.get("START_HH").getAsString()
                + " " + sent.get("END_DT").getAsString() + " " + sent.get("END_HH").getAsString());
        // The first group holds only CAR1; the second holds CAR2 flagged N and CAR3 flagged Y.
        assertEquals("[" + CAR1 + "] [" + CAR2 + ":N, " + CAR3 + ":Y]", s.groups());
        List<String> texts = s.app.texts();
        // Passing the whole text list as the message prints every text on screen when the check
        // fails.
        assertTrue(texts.toString(), texts.contains("09:00") && texts.contains("한서윤") && texts.contains("봉고"));

        ExpandableListView list = (ExpandableListView) s.app.find(R.id.expanded_car_booking);
        for (int g = 0; g < 2; g++) { // folded and opened again, neither group with rows says it has none
            list.collapseGroup(g);
            s.app.settle();
            list.expandGroup(g);
            s.app.settle();
        }
        // Both groups have cars, so after the fold and reopen neither row may show its empty-group
        // notice.
        assertFalse(s.row(s.screen.getString(R.string.BOOKING_06)).findViewById(R.id.ll_no_vehicle_booked).isShown());
        assertFalse(s.row(s.screen.getString(R.string.BOOKING_07)).findViewById(R.id.ll_no_vehicle_booking).isShown());

        s.app.click(R.id.ll_start_date); // the picker opens on the picked day
        // The characters of D from index 6 on, parsed as an int, must equal the picker's day of
        // month, so the picker opens on D.
        assertEquals(Integer.parseInt(D.substring(6)), ((DatePicker) s.app.find(R.id.datepicker)).getDayOfMonth());
    }

    @Test
    public void availableOnlySwitchIsKeptAsAllSts() {
        s.search(8, 16);
        // The available-only check box sits in the row found by the BOOKING_07 text.
        CheckBox box = (CheckBox) s.row(s.screen.getString(R.string.BOOKING_07)).findViewById(R.id.chk_available_vehicles);
        box.performClick();
        s.app.settle();

        // One click must both store Y under ALL_STS in the preferences and send Y as AL_STS in a
        // new CARMN_2004 request.
        assertEquals("Y", PreferenceDelegator.getInstance(s.screen).get("ALL_STS"));
        assertEquals("Y", s.last("CARMN_2004").get("AL_STS").getAsString());
        // With the switch on, the N-flagged CAR2 drops out and only CAR3 stays in the second
        // group.
        assertEquals("[" + CAR1 + "] [" + CAR3 + ":Y]", s.groups());
        // The box is fetched again from the current row to show that it is still ticked after the
        // reload.
        box = (CheckBox) s.row(s.screen.getString(R.string.BOOKING_07)).findViewById(R.id.chk_available_vehicles);
        assertTrue(box.isChecked());

        s.app.click(R.id.btn_search); // a new search keeps the switch
        assertEquals("Y", s.last("CARMN_2004").get("AL_STS").getAsString());
    }

    @Test
    public void cancelsMyBooking() {
        s.search(8, 16);
        // Tapping the blue ring on CAR1, one of my bookings, asks for confirmation before anything
        // is sent.
        s.tap(CAR1, R.id.button_ring_blue);
        assertTrue(s.app.texts().contains("예약을 취소하시겠습니까?"));
        s.app.click(R.id.btn_okay);

        JsonObject sent = s.last("CARMN_2002");
        // The cancel request names the car, the day and the booked hours 09 to 11, not the
        // searched 8 to 16.
        assertEquals(CAR1 + " " + D + " 09 11", sent.get("CAR_NO").getAsString() + " " + sent.get("USE_DT").getAsString()
                + " " + sent.get("START_HH").getAsString() + " " + sent.get("END_HH").getAsString());
        assertNull(s.booking(ME, CAR1));
        // After cancelling, the first group is empty and CAR1 joins the second group as free,
        // ahead of CAR2 and CAR3.
        assertEquals("[] [" + CAR1 + ":Y, " + CAR2 + ":N, " + CAR3 + ":Y]", s.groups());
    }

    @Test
    public void editsMyBookingsCustomerInfo() {
        s.search(8, 16);
        // Clicking my booking's row opens the editor with the stored customer text filled in.
        s.row(CAR1).performClick();
        s.app.settle();
        EditText info = (EditText) s.app.find(R.id.edt_user_info);
        assertEquals("박 고객", info.getText().toString());
        info.setText("정 고객 010-2222-3333");
        s.app.click(R.id.btn_save);

        // EDIT_YN is Y when an existing booking is saved; booksAFreeCar expects an empty value for
        // a new one.
        assertEquals("Y", s.last("CARMN_2005").get("EDIT_YN").getAsString());
        assertEquals(D + " 09-" + D + " 11 정 고객 010-2222-3333", s.booking(ME, CAR1));
        assertTrue(s.app.current() instanceof CarBookingActivity);
        assertEquals(3, s.calls("CARMN_2004").size()); // first load, search, reload after the save
    }

    @Test
    public void booksAFreeCar() {
        s.search(8, 16);
        // The stroked blue ring marks a free car; tapping it opens the editor titled with the car
        // and its model.
        s.tap(CAR3, R.id.button_ring_blue_stroke);
        assertTrue(s.app.texts().toString(), s.app.texts().contains(CAR3 + "(봉고)"));
        ((EditText) s.app.find(R.id.edt_user_info)).setText("공항 마중");
        s.app.click(R.id.btn_save);

        assertEquals("", s.last("CARMN_2005").get("EDIT_YN").getAsString());
        // The new booking keeps the searched 08 to 16 span and the typed text.
        assertEquals(D + " 08-" + D + " 16 공항 마중", s.booking(ME, CAR3));
        assertEquals("[" + CAR3 + ", " + CAR1 + "] [" + CAR2 + ":N]", s.groups()); // mine by start hour
    }

    @Test
    public void showsWhoHoldsACarBookedByAnother() {
        s.search(8, 16);
        // Counts the logged calls so the end can show that viewing another user's booking sends
        // nothing.
        int calls = s.st.calls.size();
        s.tap(CAR2, R.id.button_ring_red);
        List<String> popup = s.app.texts();
        assertTrue(popup.toString(), popup.contains("다른 사용자가 예약한 차량입니다.") && popup.contains("한서윤")
                && popup.contains("10:00 ~ 14:00"));
        s.app.click(R.id.btn_okay);

        // Closing the popup leaves no dialog open.
        assertNull(s.app.dialog());
        assertEquals(calls, s.st.calls.size());
    }
}
