/*
 * Reports the picker's chosen item to the listener, then cancels the dialog.
 */
package com.welrefen.driving.daily.ui.main.picker;

import android.app.Dialog;
import android.view.View;

import com.welrefen.driving.daily.ui.main.item.ParcelableItem;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Confirms the current picker selection (the last selected item, or an empty item if none)
 * and closes the dialog.
 */
public final class ConfirmClickListener implements View.OnClickListener {

    final ArrayList<ParcelableItem> arrayList;

    final PickerDialogs.OnItemPickedListener listener;

    final Dialog dialog;

    public ConfirmClickListener(ArrayList<ParcelableItem> arrayList, PickerDialogs.OnItemPickedListener listener, Dialog dialog) {
        this.arrayList = arrayList;
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        ParcelableItem parcelableItem = new ParcelableItem();
        // Scans the whole list without stopping, so if several items are selected the last one
        // wins. With none selected, the listener receives a fresh empty ParcelableItem rather than
        // null.
        Iterator<ParcelableItem> it = arrayList.iterator();
        while (it.hasNext()) {
            ParcelableItem item = it.next();
            if (item.selected) {
                parcelableItem = item;
            }
        }
        // The listener runs before the dialog is cancelled.
        this.listener.onPicked(parcelableItem);
        this.dialog.cancel();
    }
}
