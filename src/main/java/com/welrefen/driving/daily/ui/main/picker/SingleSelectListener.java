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

    final ArrayList<ParcelableItem> arrayList;

    final ClassificationAdapter classificationAdapter;

    public SingleSelectListener(ArrayList<ParcelableItem> arrayList, ClassificationAdapter classificationAdapter) {
        this.arrayList = arrayList;
        this.classificationAdapter = classificationAdapter;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clears every item first so at most one stays selected. The position argument indexes arrayList
        // directly, so the list must be in the adapter's order.
        Iterator<ParcelableItem> it = this.arrayList.iterator();
        while (it.hasNext()) {
            it.next().selected = false;
        }
        this.arrayList.get(position).selected = true;
        // Needed because only flags on existing items changed, not the list itself.
        this.classificationAdapter.notifyDataSetChanged();
    }
}
