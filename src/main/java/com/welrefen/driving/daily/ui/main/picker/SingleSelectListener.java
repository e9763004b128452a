package com.welrefen.driving.daily.ui.main.picker;

import android.view.View;
import android.widget.AdapterView;

import com.welrefen.driving.daily.ui.main.adapter.ClassificationAdapter;
import com.welrefen.driving.daily.ui.main.item.ParcelableItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Selects only the clicked item and notifies the adapter.
 */
public final class SingleSelectListener implements AdapterView.OnItemClickListener {

    final ArrayList arrayList;

    final ClassificationAdapter classificationAdapter;

    public SingleSelectListener(ArrayList arrayList, ClassificationAdapter classificationAdapter) {
        this.arrayList = arrayList;
        this.classificationAdapter = classificationAdapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
        // Clears every item first so at most one stays selected. Position i indexes arrayList
        // directly, so the list must be in the adapter's order.
        Iterator it = this.arrayList.iterator();
        while (it.hasNext()) {
            ((ParcelableItem) it.next()).selected = false;
        }
        ((ParcelableItem) this.arrayList.get(i)).selected = true;
        // Needed because only flags on existing items changed, not the list itself.
        this.classificationAdapter.notifyDataSetChanged();
    }
}
