package com.welrefen.driving.daily.helper.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Posted with a delay so the field takes the focus and the soft keyboard opens once the screen is
 * laid out.
 */
public final class DelayedFocusRunnable implements Runnable {
    private final EditText editText;

    public DelayedFocusRunnable(EditText editText) {
        this.editText = editText;
    }

    @Override
    public void run() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
}
