/*
 * Walks through creating a driving record after logging in as driver01: the list's second FAB item
 * opens the form, a car and a classification are picked from lists, the after-distance is typed,
 * and the save returns to MainActivity. Each test then reads the server's last record and checks
 * the fields it received. The booking-mode test first adds bookings straight into the server state
 * with the booking helper, then switches the form to booking mode through the car-info menu.
 */
package com.welrefen.driving.daily.ui.main.create;

import static com.welrefen.driving.daily.ui.main.create.RecordRun.day;
import static com.welrefen.driving.daily.ui.main.create.RecordRun.tap;
import static com.welrefen.driving.daily.ui.main.create.RecordRun.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.State;

/** A new driving record, in car mode and from a booking, from the list's FAB to the server. */
@RunWith(RobolectricTestRunner.class)
public class NewRecordTest {

    /** Adds a booking of driver01's on today plus days, from one hour to another. */
    private static void booking(AppRunner app, String id, String carNo, int days, String from, String to) {
        // The booking uses a fixed business number and user id, and it is added to the list while
        // holding the server state's lock.
        State.Booking b = new State.Booking();
        b.id = id;
        b.bizNo = "1208812345";
        b.userId = "driver01";
        b.carNo = carNo;
        // Both days come from one day(app, days) value, so each booking covers a single day; a
        // negative value gives an earlier day, as -1 does below.
        b.startDt = b.endDt = day(app, days);
        b.startHh = from;
        b.endHh = to;
        synchronized (app.server.state) {
            app.server.state.bookings.add(b);
        }
    }

    @Test
    public void carModeRecordIsSaved() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            app.click(R.id.floating_action_menu_item2);
            // Save stays disabled until the required fields are filled.
            assertFalse(app.find(R.id.btn_save).isEnabled());

            app.click(R.id.parent_txt_vehicle_info);
            tap(app, R.id.ll_all_item, 2, R.id.ll_item); // 56다7890: last driven to 30,210 km
            assertEquals("56다7890", text(app, R.id.txt_vehicle_info));
            // The before-distance is taken from the car's last record and shown with a thousands
            // separator.
            assertEquals("30,210", text(app, R.id.edt_distance_before));

            app.click(R.id.ll_classification);
            tap(app, R.id.lv_classification, 2, R.id.ll_item);
            app.click(R.id.btn_okay);
            assertEquals("출퇴근용", text(app, R.id.txt_classification));

            RecordRun.type(app, R.id.edt_distance_after, "31450");
            RecordRun.type(app, R.id.edt_destination, "대전 물류센터");
            // The distance is after minus before: 31450 - 30210 = 1240, shown as 1,240.
            assertEquals("1,240", text(app, R.id.txt_distance));
            assertTrue(app.find(R.id.btn_save).isEnabled());
            app.click(R.id.btn_save);

            assertTrue(app.current() instanceof MainActivity);
            State.DriveRecord r = RecordRun.lastRecord(app);
            // The classification at index 2 arrives as use type 3, and a car-mode record has date
            // type 1.
            assertEquals("56다7890 " + day(app, 0) + " 3 30210 31450 1240 대전 물류센터 1",
                    r.carNo + " " + r.date + " " + r.useType + " " + r.beforeKm + " " + r.afterKm + " "
                            + r.distanceKm + " " + r.destination + " " + r.dateType);
            // The new record's distance shows on the list after returning.
            assertTrue(app.texts().contains("1,240"));
        } finally {
            app.stop();
        }
    }

    @Test
    public void bookingModeRecordTakesTheBookedDay() throws Exception {
        AppRunner app = RecordRun.login("driver01", "drive1234!");
        try {
            booking(app, "BK-T1", "56다7890", 0, "13", "15"); // today: three bookings of mine
            booking(app, "BK-T2", "34나5678", 0, "16", "18");
            booking(app, "BK-T3", "56다7890", -1, "18", "20"); // yesterday: two
            app.click(R.id.floating_action_menu_item2);
            // The car-info menu's item_3 switches the form to booking mode.
            app.click(R.id.ll_car_info);
            RecordRun.menu(app, R.id.item_3);
            app.click(R.id.parent_txt_vehicle_info);
            assertTrue(app.texts().contains("13:00~15:00(56다7890)"));
            // Picks the third of today's booking rows before the day is changed.
            tap(app, R.id.lv_classification, 2, R.id.ll_item);

            app.click(R.id.iv_pre_date); // yesterday has no third row, so its first is chosen
            assertTrue(app.texts().contains("14:00~17:00(12가3456)"));
            assertTrue(app.texts().contains("18:00~20:00(56다7890)"));
            assertFalse(app.texts().contains("13:00~15:00(56다7890)"));
            app.click(R.id.btn_okay);

            // The chosen booking's hours and car become the vehicle text.
            assertEquals("14:00~17:00(12가3456)", text(app, R.id.txt_vehicle_info));
            assertEquals("12,045", text(app, R.id.edt_distance_before)); // the last record before yesterday
            RecordRun.type(app, R.id.edt_distance_after, "12100");
            app.click(R.id.btn_save);

            assertTrue(app.current() instanceof MainActivity);
            State.DriveRecord r = RecordRun.lastRecord(app);
            // A booking-mode record is dated on the chosen day, has date type 2, keeps the booked
            // hours 14 to 17, and its distance is 12100 - 12045 = 55.
            assertEquals("12가3456 " + day(app, -1) + " 2 14 17 55",
                    r.carNo + " " + r.date + " " + r.dateType + " " + r.startHh + " " + r.endHh + " " + r.distanceKm);
        } finally {
            app.stop();
        }
    }
}
