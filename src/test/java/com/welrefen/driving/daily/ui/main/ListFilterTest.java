/*
 * Works the list's filter panel on ListJobs' seeded records. It checks what the panel sends in
 * CARMN_1001, what its summary labels show, and that a second launch in the same runner restores
 * the choice from preferences. pick() works the date dialog and reports whether the POP_026
 * refusal appeared. The last test makes the stub server fail the first list load, to show that
 * applying the filter afterwards still loads the list.
 */
package com.welrefen.driving.daily.ui.main;

import static com.welrefen.driving.daily.ui.main.ListJobs.day;
import static com.welrefen.driving.daily.ui.main.ListJobs.daysAgo;
import static com.welrefen.driving.daily.ui.main.ListJobs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TextView;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;

/** The filter panel (period, use type, view, custom dates) and the choice kept for the next start. */
@RunWith(RobolectricTestRunner.class)
public class ListFilterTest {

    @Test
    public void threeMonthsCommuteDetailIsAppliedKeptAndRestored() throws Exception {
        AppRunner app = ListJobs.runner("driver01", "drive1234!");
        try {
            app.launch();
            app.click(R.id.ll_btn_filter);
            // As the labels in assertFiltered show, rg_drv_date_1, rg_drv_type_2 and rg_drv_view_1
            // select the three-month period, the commute use type and the detail view.
            app.click(R.id.rg_drv_date_1);
            app.click(R.id.rg_drv_type_2);
            app.click(R.id.rg_drv_view_1);
            app.click(R.id.ll_btn_apply);
            // ListJobs.runner cleared the saved filter keys only once, when it was built. The
            // second launch therefore sees what this apply stored.
            assertFiltered(app);

            app.launch(); // the next start of the app
            assertTrue(app.current() instanceof MainActivity);
            assertFiltered(app);
        } finally {
            app.stop();
        }
    }

    private static void assertFiltered(AppRunner app) {
        assertEquals(day(LocalDate.now().minusMonths(3)), req(app, "CARMN_1001", "STR_DT"));
        assertEquals(day(LocalDate.now()), req(app, "CARMN_1001", "END_DT"));
        // Use type "3" matches the 출퇴근용 label, the same mapping the adapter test checks.
        assertEquals("3", req(app, "CARMN_1001", "USE_TYPE"));
        assertEquals("3개월", ((TextView) app.find(R.id.tv_set_period)).getText().toString());
        assertEquals("출퇴근용", ((TextView) app.find(R.id.tv_set_usage)).getText().toString());
        assertEquals("상세", ((TextView) app.find(R.id.tv_set_view)).getText().toString());
        // View mode "1": month apart, then "car(type)" and the odometer readings.
        assertEquals(Arrays.asList(
                ListJobs.mmdd(daysAgo(16)).replaceFirst("월", "월|") + "|출퇴근용|12가3456(쏘나타)|300km > 333km|33|km",
                ListJobs.mmdd(daysAgo(50)).replaceFirst("월", "월|") + "|출퇴근용|34나5678(그랜저)|5,000km > 6,210km|1,210|km"),
                ListJobs.rows(app));
    }

    /** isDateOutOfRange: a day after today and a start after the end are refused (POP_026), today is accepted. */
    @Test
    public void customDatesAreCheckedThenSent() throws Exception {
        AppRunner app = ListJobs.runner("driver01", "drive1234!");
        try {
            app.launch();
            app.click(R.id.ll_btn_filter);
            app.click(R.id.rg_drv_date_2);
            LocalDate today = LocalDate.now();
            // The order matters. The end date tomorrow is refused and the end 20 days ago is
            // accepted. A start 10 days ago is then refused because it falls after that end. Once
            // the end is moved to today, the same start is accepted.
            assertFalse(pick(app, R.id.tv_end_date, today.plusDays(1)));
            assertTrue(pick(app, R.id.tv_end_date, today.minusDays(20)));
            assertFalse(pick(app, R.id.tv_start_date, today.minusDays(10)));
            assertTrue(pick(app, R.id.tv_end_date, today));
            assertTrue(pick(app, R.id.tv_start_date, today.minusDays(10)));
            app.click(R.id.ll_btn_apply);
            // STR_DT and END_DT are sent in the same yyyyMMdd form that day() produces.
            assertEquals(daysAgo(10), req(app, "CARMN_1001", "STR_DT"));
            assertEquals(day(today), req(app, "CARMN_1001", "END_DT"));
            assertEquals("직접 입력", ((TextView) app.find(R.id.tv_set_period)).getText().toString());
            // The last 10 days hold 901 (3 days old) and 902 (9 days old). Both rows appear even
            // though their use types differ.
            assertEquals(2, ListJobs.rows(app).size());

            app.launch(); // the next start restores the dates
            assertEquals(daysAgo(10), req(app, "CARMN_1001", "STR_DT"));
            assertEquals(2, ListJobs.rows(app).size());
        } finally {
            app.stop();
        }
    }

    /** Picks a date on the field's picker; true when the field took it, false when POP_026 refused it. */
    private static boolean pick(AppRunner app, int field, LocalDate date) {
        app.click(field);
        ((DatePicker) app.find(R.id.datepicker)).updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        app.click(R.id.btnSet);
        // A refusal is detected by the POP_026 text being on screen. Its dialog is closed so that
        // later clicks reach the panel.
        boolean refused = app.texts().contains(app.current().getString(R.string.POP_026));
        if (refused) app.click(R.id.btn_dlg_ok);
        String shown = ((TextView) app.find(field)).getText().toString();
        // The field must show the picked date, formatted with "." separators, exactly when it was
        // accepted.
        assertEquals(!refused, shown.equals(com.webcash.sws.util.date.DateUtil.formatDate(day(date), ".")));
        return !refused;
    }

    /** A failed first load leaves no list; applying the filter then loads it. */
    @Test
    public void applyAfterFailedFirstLoadLoadsTheList() throws Exception {
        AppRunner app = ListJobs.runner("driver01", "drive1234!");
        try {
            // forceError makes the stub server answer CARMN_1001 with the given error code until
            // it is cleared.
            app.server.forceError.put("CARMN_1001", "9999");
            app.launch();
            ((AlertDialog) app.dialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            app.server.forceError.clear();
            app.click(R.id.ll_btn_filter);
            app.click(R.id.ll_btn_apply);
            assertNull(app.dialog());
            // The default one-month period keeps 901, 902 and 903 and drops 904 at 50 days, giving
            // three rows.
            assertEquals(3, ListJobs.rows(app).size());
        } finally {
            app.stop();
        }
    }
}
