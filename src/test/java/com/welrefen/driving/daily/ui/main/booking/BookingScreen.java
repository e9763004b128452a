/*
 * The constructor seeds a business of its own into the stub server state. open() then starts the
 * app as ME and reaches CarBookingActivity through the list's floating action menu. open() sets
 * the screen field, and pick(), row(), tap() and groups() need it. search() fills in tomorrow's
 * start and end hours through pick() and taps 조회. The read-back helpers report the two groups of
 * the booking list, the REQ_DATA of recorded calls, and the bookings held on the server. Every
 * change to or read of server state is made while holding st's lock.
 */
package com.welrefen.driving.daily.ui.main.booking;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.main.item.BookingItem;
import com.webcash.sws.pref.MemoryPreferences;
import com.webcash.sws.pref.PreferenceDelegator;

import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubserver.State;

/**
 * Test helper: a business of its own with two users (ME logs in, OTHER holds a booking) and three
 * cars; tomorrow ME has CAR1 09-11 and OTHER has CAR2 10-14, CAR3 is free. open() logs ME in from
 * the app's start and taps the list screen's booking button.
 */
final class BookingScreen {
    static final String BIZ = "5550011111", ME = "bkmin", OTHER = "bkseo";
    static final String CAR1 = "51무1001", CAR2 = "52무2002", CAR3 = "53무3003";
    /**
     * D is fixed when the class loads, while pick() and search() work out tomorrow again on each
     * call.
     */
    static final String D = ymd(1);

    final AppRunner app;
    final State st;
    CarBookingActivity screen;

    BookingScreen() throws Exception {
        app = new AppRunner();
        st = app.server.state;
        // All seeding runs under st's lock, so it cannot interleave with other code that locks the
        // same state object.
        synchronized (st) {
            State.Business b = new State.Business();
            b.bizNo = BIZ;
            b.bizNm = "예약시험(주)";
            st.businesses.put(BIZ, b);
            State.ConfigRow cfg = new State.ConfigRow();
            cfg.bizNo = BIZ;
            cfg.codeType = "4";
            cfg.useYn = "Y";
            st.configs.add(cfg);
            user(ME, "최민호");
            user(OTHER, "한서윤");
            for (String[] c : new String[][]{{CAR1, "K3"}, {CAR2, "투싼"}, {CAR3, "봉고"}}) {
                State.Car car = new State.Car();
                car.bizNo = BIZ;
                car.carNo = c[0];
                car.carType = c[1];
                st.cars.add(car);
            }
            book(ME, CAR1, D, "09", "11", "박 고객");
            book(OTHER, CAR2, D, "10", "14", "");
        }
    }

    static String ymd(int plusDays) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        // The yyyyMMdd form matches the booking days stored here and the dates ListJobs formats
        // with BASIC_ISO_DATE.
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    private void user(String id, String name) {
        State.User u = new State.User();
        u.id = id;
        // The password is "pw-" plus the id, which open() relies on when it saves ME's login.
        u.password = "pw-" + id;
        u.name = name;
        // crtcPath is "Y" for both users. This is the value NewRecordNoticeTest's users are
        // described as lacking.
        u.crtcPath = "Y";
        u.bizNos.add(BIZ);
        st.users.put(id, u);
    }

    void book(String user, String car, String day, String from, String to, String cust) {
        State.Booking b = new State.Booking();
        b.bizNo = BIZ;
        b.userId = user;
        b.carNo = car;
        // Each booking starts and ends on the same day; only the hours differ.
        b.startDt = b.endDt = day;
        b.startHh = from;
        b.endHh = to;
        b.custInfo = cust;
        // book() takes the lock itself, so tests can add bookings after construction. Inside the
        // constructor the lock is already held, and Java monitors are reentrant.
        synchronized (st) { st.bookings.add(b); }
    }

    CarBookingActivity open() {
        // Clearing MemoryPreferences and the saved ALL_STS key lets each open() begin as a new
        // process would, so a second open() does not reuse the first run's values.
        MemoryPreferences.values.clear(); // a fresh process
        PreferenceDelegator.getInstance(RuntimeEnvironment.getApplication()).remove("ALL_STS");
        app.saveLogin(ME, "pw-" + ME);
        app.launch();
        FloatingActionMenu menu = (FloatingActionMenu) app.find(R.id.floating_action_menu);
        // The menu's own toggle is the FloatingActionButton child without an id. Clicking it opens
        // the menu so that item1 becomes visible.
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            if (v instanceof FloatingActionButton && v.getId() == View.NO_ID) v.performClick();
        }
        app.settle();
        assertEquals(View.VISIBLE, app.find(R.id.floating_action_menu_item1).getVisibility());
        app.click(R.id.floating_action_menu_item1);
        return screen = (CarBookingActivity) app.current();
    }

    /** Taps a date field, picks the day in the date dialog, then the hour in the time picker that follows. */
    void pick(int dateField, int plusDays, int hour) {
        // The date dialog comes first. After btnSet is pressed, the time picker is looked up by
        // its fragment tag.
        app.click(dateField);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, plusDays);
        ((DatePicker) app.find(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        app.click(R.id.btnSet);
        TimePickerDialog tp = (TimePickerDialog) screen.getSupportFragmentManager().findFragmentByTag("Timepickerdialog");
        // The listener is called directly with the hour and zero minutes and seconds instead of
        // working the dial. The dialog is then dismissed by hand.
        tp.getOnTimeSetListener().onTimeSet(tp, hour, 0, 0);
        tp.dismiss();
        app.settle();
    }

    /** Tomorrow fromHour to toHour, then 조회. */
    void search(int fromHour, int toHour) {
        pick(R.id.ll_start_date, 1, fromHour);
        pick(R.id.ll_end_date, 1, toHour);
        app.click(R.id.btn_search);
    }

    /** The list row (or group header) showing this text. */
    View row(String text) {
        ViewGroup list = (ViewGroup) screen.findViewById(R.id.expanded_car_booking);
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only direct children of the ExpandableListView are searched, and those are the rows
            // currently laid out. A row that is not laid out is not found, and the AssertionError
            // lists the texts on screen instead.
            if (has(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + app.texts());
    }

    private static boolean has(View v, String text) {
        // The whole text must match; a substring does not count.
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return true;
        if (!(v instanceof ViewGroup)) return false;
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    void tap(String rowText, int button) {
        // The first laid-out row holding rowText is used, even if other rows hold the same text.
        row(rowText).findViewById(button).performClick();
        app.settle();
    }

    /** The two groups' rows as "carNo" or "carNo:AS_STS", e.g. "[51무1001] [52무2002:N]". */
    String groups() {
        // The adapter is read rather than the views, so rows of collapsed groups and rows that are
        // not laid out are included. Each group's list is printed by List.toString, with one space
        // between groups.
        ExpandableListAdapter a = ((ExpandableListView) screen.findViewById(R.id.expanded_car_booking)).getExpandableListAdapter();
        StringBuilder out = new StringBuilder();
        for (int g = 0; g < a.getGroupCount(); g++) {
            List<String> rows = new ArrayList<>();
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                BookingItem item = (BookingItem) a.getChild(g, c);
                // A null bookingStatus leaves the car number alone; otherwise ":" and the status
                // are appended.
                rows.add(item.carNumber + (item.bookingStatus == null ? "" : ":" + item.bookingStatus));
            }
            out.append(g == 0 ? "" : " ").append(rows);
        }
        return out.toString();
    }

    /** REQ_DATA of the calls of this API, oldest first. */
    List<JsonObject> calls(String apiId) {
        List<JsonObject> out = new ArrayList<>();
        for (State.ApiCall c : app.calls(apiId)) out.add(c.reqData);
        return out;
    }

    JsonObject last(String apiId) {
        List<JsonObject> all = calls(apiId);
        // With no recorded call for the API, this throws IndexOutOfBoundsException instead of
        // returning null as ListJobs.last does.
        return all.get(all.size() - 1);
    }

    /** ME's or OTHER's booking of the car as "from-to cust", or null. */
    String booking(String user, String car) {
        // The read takes the same lock as the writers, and only the first matching booking is
        // reported.
        synchronized (st) {
            for (State.Booking b : st.bookings) {
                if (b.bizNo.equals(BIZ) && b.userId.equals(user) && b.carNo.equals(car)) {
                    // For OTHER on CAR2 this gives D + " 10-" + D + " 14 ", with a trailing space
                    // where the customer text is empty.
                    return b.startDt + " " + b.startHh + "-" + b.endDt + " " + b.endHh + " " + b.custInfo;
                }
            }
        }
        return null;
    }
}
