/*
 * Holds the callback through which picker dialogs hand back the chosen item.
 */
package com.welrefen.driving.daily.ui.main.picker;

import com.welrefen.driving.daily.ui.main.item.ParcelableItem;

public final class PickerDialogs {
    public interface OnItemPickedListener {
        void onPicked(ParcelableItem item);
    }
}
