/*
 * Launches the list on ListJobs' four seeded records for driver01 and opens the car-number filter.
 * It checks the filter's CARMN_1000 request: search type "S" and a one-month period ending today.
 * It also checks the three cars the filter lists. Typing "ㄴ5" leaves only the car whose syllable 나
 * starts with ㄴ and whose number holds a 5. Tapping that car returns to the list with a CARMN_1001
 * request for it.
 */
package com.welrefen.driving.daily.ui.main;

import static com.welrefen.driving.daily.ui.main.ListJobs.day;
import static com.welrefen.driving.daily.ui.main.ListJobs.req;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.EditText;

import com.welrefen.driving.daily.R;
import com.welrefen.driving.daily.run.AppRunner;
import com.welrefen.driving.daily.ui.main.create.FilterCarNumberActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Arrays;

/** The car-number filter lists the cars in use, narrows them by initial consonant, and the pick filters the list. */
@RunWith(RobolectricTestRunner.class)
public class CarNumberFilterTest {

    @Test
    public void carPickedByInitialConsonantFiltersTheList() throws Exception {
        AppRunner app = ListJobs.runner("driver01", "drive1234!");
        try {
            app.launch();
            app.click(R.id.iv_btn_search);
            assertTrue(app.current() instanceof FilterCarNumberActivity);
            assertEquals("S", req(app, "CARMN_1000", "SRCH_DV"));
            assertEquals(day(LocalDate.now().minusMonths(1)), req(app, "CARMN_1000", "STR_DT"));
            assertEquals(day(LocalDate.now()), req(app, "CARMN_1000", "END_DT"));
            ViewGroup cars = app.current().findViewById(R.id.ll_all_item);
            // texts() collects the visible texts in view order. The designated car's label carries
            // the "(지정차량)" suffix.
            assertEquals(Arrays.asList("12가3456", "34나5678(지정차량)", "56다7890"), ListJobs.texts(cars, new java.util.ArrayList<>()));

            ((EditText) app.find(R.id.et_search)).setText("ㄴ5");
            app.settle();
            assertEquals(Arrays.asList("34나5678(지정차량)"), ListJobs.texts(cars, new java.util.ArrayList<>()));
            cars.getChildAt(0).findViewById(R.id.ll_item).performClick();
            app.settle();

            assertTrue(app.current() instanceof MainActivity);
            assertEquals(ListJobs.CAR_B, req(app, "CARMN_1001", "CAR_NO"));
            assertEquals(1, ListJobs.rows(app).size());
            // Within one month, only record 902 belongs to CAR_B, since 904 is 50 days old. One
            // row remains, with use type 비업무용 and 75 km (2075 − 2000).
            assertTrue(ListJobs.rows(app).get(0).contains("|비업무용|75|"));
        } finally {
            app.stop();
        }
    }
}
