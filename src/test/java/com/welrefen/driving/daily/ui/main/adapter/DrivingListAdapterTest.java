/*
 * Binds DrivingListAdapter directly, with no screen or server. Four hand-made DrivingItems are
 * bound in view mode "0", and the first of them in view mode "1". Each row's visible texts are
 * joined by "|" and compared. bind() creates a fresh holder for every position on a bare Activity,
 * so rows never share recycled views.
 */
package com.welrefen.driving.daily.ui.main.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welrefen.driving.daily.ui.main.item.DrivingItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The row's use type (1/3/2 = 업무용/출퇴근용/비업무용, other blank) and the two view modes. */
@RunWith(RobolectricTestRunner.class)
public class DrivingListAdapterTest {

    @Test
    public void useTypesAndViewModes() {
        List<DrivingItem> items = Arrays.asList(
                item("1", "20240105", "1234"), item("3", "20240229", "0"), item("2", "20231231", "7"), item("9", "20240105", "7"));
        // The distance 1234 shows as 1,234. Use type 9 matches none of the three, so its type text
        // is empty but still visible, which leaves "||" in the joined row.
        assertEquals(Arrays.asList("01월05일(금)|업무용|1,234|km", "02월29일(목)|출퇴근용|0|km",
                "12월31일(일)|비업무용|7|km", "01월05일(금)||7|km"), bind(items, "0"));
        // Mode "1" splits month and day into two texts and adds car(type) and the before and after
        // readings. 12000 and 12000 + 1234 = 13234 appear as "12,000km > 13,234km".
        assertEquals(Arrays.asList("01월|05일(금)|업무용|12가3456(쏘나타)|12,000km > 13,234km|1,234|km"),
                bind(items.subList(0, 1), "1"));
    }

    private static DrivingItem item(String useType, String date, String km) {
        DrivingItem item = new DrivingItem();
        item.classificationCode = useType;
        item.usingDate = date;
        item.month = date.substring(4, 6);
        item.distanceDiff = km;
        item.carNumber = "12가3456";
        item.carType = "쏘나타";
        item.distanceBefore = "12000";
        // distanceAfter is derived so that after − before equals the distance text, which keeps
        // the detail row consistent.
        item.distanceAfter = String.valueOf(12000 + Integer.parseInt(km));
        return item;
    }

    private static List<String> bind(List<DrivingItem> items, String viewMode) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DrivingListAdapter adapter = new DrivingListAdapter(items, viewMode, activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new FrameLayout serves as the parent for inflation, and view type 0 is passed for
            // every position.
            RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
            adapter.onBindViewHolder(holder, i);
            List<String> texts = new ArrayList<>();
            collect(holder.itemView, texts);
            rows.add(String.join("|", texts));
        }
        return rows;
    }

    private static void collect(View v, List<String> out) {
        // Views that are not VISIBLE are skipped together with their children, so only the texts a
        // user would see are compared.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }
}
