package com.welrefen.driving.daily.ui.main;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.webcash.sws.pref.PreferenceDelegator;
import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;

import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import stubserver.State;
import stubserver.StubServer;

/**
 * Shared by the driving-record list tests: driver01's records in 1208812345 replaced by four of
 * the tests' own (two cars, three use types, the last one outside the one-month period), saved
 * credentials, and the list read back row by row.
 */
final class ListJobs {

    static final String CAR_A = "12가3456", CAR_B = "34나5678";

    static String day(LocalDate d) {
        return d.format(DateTimeFormatter.BASIC_ISO_DATE);
    }

    static String daysAgo(int n) {
        return day(LocalDate.now().minusDays(n));
    }

    /** A row's date as view mode "0" shows it: "MM월dd일(요일)". */
    static String mmdd(String d) {
        return d.substring(4, 6) + "월" + d.substring(6) + "일(" + com.webcash.sws.util.date.DateUtil.getDayOfWeek(d) + ")";
    }

    /** A runner whose server holds the four records; the app is not launched yet. */
    static AppRunner runner(String user, String password) throws Exception {
        AppRunner app = new AppRunner();
        PreferenceDelegator prefs = PreferenceDelegator.getInstance(RuntimeEnvironment.getApplication());
        for (String key : new String[]{"KEY_IS_FIRST", "KEY_PERIOD", "KEY_USAGE", "KEY_ITEM_VIEW", "KEY_START_DATE", "KEY_END_DATE"}) {
            prefs.remove(key);
        }
        app.saveLogin(user, password);
        synchronized (app.server.state) {
            app.server.state.records.removeIf(r -> r.userId.equals("driver01"));
            add(app.server, "901", CAR_A, 3, "1", 100, 142);
            add(app.server, "902", CAR_B, 9, "2", 2000, 2075);
            add(app.server, "903", CAR_A, 16, "3", 300, 333);
            add(app.server, "904", CAR_B, 50, "3", 5000, 6210);
        }
        return app;
    }

    static void add(StubServer server, String sqno, String carNo, int daysAgo, String useType, int before, int after) {
        State.DriveRecord r = new State.DriveRecord();
        r.sqno = sqno;
        r.bizNo = "1208812345";
        r.userId = "driver01";
        r.carNo = carNo;
        r.date = daysAgo(daysAgo);
        r.useType = useType;
        r.beforeKm = String.valueOf(before);
        r.afterKm = String.valueOf(after);
        r.distanceKm = String.valueOf(after - before);
        synchronized (server.state) {
            server.state.records.add(r);
        }
    }

    /** The REQ_DATA of the latest call of apiId, or null. */
    static com.google.gson.JsonObject last(AppRunner app, String apiId) {
        List<State.ApiCall> calls = app.calls(apiId);
        return calls.isEmpty() ? null : calls.get(calls.size() - 1).reqData;
    }

    static String req(AppRunner app, String apiId, String key) {
        return last(app, apiId).get(key).getAsString();
    }

    /** The visible texts of each list row, joined by "|". */
    static List<String> rows(AppRunner app) {
        RecyclerView list = app.current().findViewById(R.id.recycler_view);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) out.add(String.join("|", texts(list.getChildAt(i), new ArrayList<>())));
        return out;
    }

    static List<String> texts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
