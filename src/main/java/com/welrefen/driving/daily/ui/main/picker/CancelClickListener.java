package com.welrefen.driving.daily.ui.main.picker;

import android.app.Dialog;
import android.view.View;

/**
 * Dismisses the picker dialog when the cancel button is pressed.
 */
public final class CancelClickListener implements View.OnClickListener {

    final Dialog dialog;

    public CancelClickListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        // cancel(), unlike dismiss(), also fires any cancel listener set on the dialog.
        this.dialog.cancel();
    }
}
