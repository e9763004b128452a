/*
 * Checks the rules underneath the booking jobs: the day-then-hour comparison in
 * isBookingAvailable, the first load's request and group folding, the refusal of searches without
 * hours, and the server's refusal of an overlapping booking. arrange only builds BookingScreen, so
 * a test can add bookings with s.book before it calls s.open. stop ends the app after each test.
 */
package com.welrefen.driving.daily.ui.main.booking;

import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.CAR1;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.CAR2;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.CAR3;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.D;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.ME;
import static com.welrefen.driving.daily.ui.main.booking.BookingScreen.OTHER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ExpandableListView;

import com.google.gson.JsonObject;
import com.welrefen.driving.daily.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/** The rules the booking jobs rest on: the period check, the split by AS_STS, refused searches and bookings. */
@RunWith(RobolectricTestRunner.class)
public class CarBookingRulesTest {

    /**
     * Fresh for each test; opening the screen is left to each test.
     */
    private BookingScreen s;

    @Before
    public void arrange() throws Exception {
        s = new BookingScreen();
    }

    @After
    public void stop() {
        s.app.stop();
    }

    /** An hour as the time picker leaves it in the temp view ("hh:mm a"). */
    private static String at(int hour) {
        // Calendar.getInstance gives the current moment, so only the hour and minute are fixed; hh
        // is the 12-hour field, so at(15) gives 03:00 with the PM marker and at(9) gives 09:00
        // with AM.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        return new SimpleDateFormat("hh:mm a").format(c.getTime());
    }

    @Test
    public void isBookingAvailableComparesTheDaysThenTheHours() {
        CarBookingActivity screen = s.open();
        String next = BookingScreen.ymd(2);
        // The start day D is earlier than next, so the later start hour does not matter.
        assertTrue("earlier day, later hour", screen.isBookingAvailable(D, next, at(15), at(9)));
        assertTrue("same day, earlier hour", screen.isBookingAvailable(D, D, at(9), at(13)));
        // On one day the start hour must be strictly earlier, so equal hours are refused.
        assertFalse("same day, equal hours", screen.isBookingAvailable(D, D, at(10), at(10)));
        assertFalse("same day, later hour", screen.isBookingAvailable(D, D, at(14), at(9)));
        assertFalse("later day", screen.isBookingAvailable(next, D, at(9), at(15)));
    }

    @Test
    public void firstLoadWithoutHoursSplitsMineFromTheOthersByAsSts() {
        String today = BookingScreen.ymd(0);
        // Bookings added before open are in the first load: mine on CAR2, another user's on CAR1.
        s.book(ME, CAR2, today, "13", "15", "");
        s.book(OTHER, CAR1, today, "08", "09", "");
        s.open();

        JsonObject sent = s.last("CARMN_2004");
        // The expected today+today+"||" means both days are today while START_HH and AL_STS are
        // sent empty.
        assertEquals(today + today + "||", sent.get("START_DT").getAsString() + sent.get("END_DT").getAsString() + "|"
                + sent.get("START_HH").getAsString() + "|" + sent.get("AL_STS").getAsString());
        // CAR1 is held by another user, so it is flagged N among the others; CAR2, mine, sits
        // alone in the first group.
        assertEquals("[" + CAR2 + "] [" + CAR1 + ":N, " + CAR3 + ":Y]", s.groups());
        ExpandableListView list = (ExpandableListView) s.screen.findViewById(R.id.expanded_car_booking);
        assertTrue(list.isGroupExpanded(0));
        assertFalse("no hours picked: the others stay folded", list.isGroupExpanded(1));
        // My booking's row carries the blue ring that the cancel job taps.
        assertNotNull(s.row(CAR2).findViewById(R.id.button_ring_blue));
    }

    @Test
    public void searchWithoutHoursIsRefused() {
        s.open();
        String refused = s.screen.getString(R.string.BOOKING_16);
        String shown = "[] [" + CAR1 + ":Y, " + CAR2 + ":Y, " + CAR3 + ":Y]"; // today: all free
        assertEquals(shown, s.groups());
        s.app.click(R.id.btn_search);
        assertTrue(s.app.texts().contains(refused));
        s.app.click(R.id.btn_dlg_ok);

        s.pick(R.id.ll_start_date, 1, 8); // the end hour still unpicked
        s.app.click(R.id.btn_search);
        assertTrue(s.app.texts().contains(refused));
        s.app.click(R.id.btn_dlg_ok);
        // Neither refused search reaches the server: the only CARMN_2004 call is the one sent by
        // open.
        assertEquals(1, s.calls("CARMN_2004").size());
        assertEquals("the list stays", shown, s.groups());
    }

    @Test
    public void overlappingBookingIsRefusedByTheServerAndShown() {
        s.open();
        s.search(8, 10); // OTHER's 10-14 does not overlap: CAR2 is free
        assertEquals("[" + CAR1 + "] [" + CAR2 + ":Y, " + CAR3 + ":Y]", s.groups());
        s.pick(R.id.ll_end_date, 1, 12); // widened without a new search
        s.tap(CAR2, R.id.button_ring_blue_stroke);
        s.app.click(R.id.btn_save);

        // The server refuses the save with result code 2001, and the alert quotes the existing
        // booking.
        assertEquals("2001", lastCode());
        List<String> alert = s.app.texts();
        assertTrue(alert.toString(), alert.toString().contains("이미 예약된 차량입니다. (한서윤"));
        s.app.click(android.R.id.button1);
        // Confirming the alert leaves the app on CarBookedDetailActivity, and no booking of mine
        // is stored for CAR2.
        assertTrue(s.app.current() instanceof CarBookedDetailActivity);
        assertNull(s.booking(ME, CAR2));
    }

    /**
     * Returns the result code of the newest logged call, read while holding the lock on s.st; an
     * empty log makes get(-1) throw.
     */
    private String lastCode() {
        synchronized (s.st) {
            return s.st.calls.get(s.st.calls.size() - 1).rsltCd;
        }
    }
}
