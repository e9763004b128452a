/*
 * Declares a two-method callback, one for confirming and one for cancelling.
 */
package com.welrefen.driving.daily.helper.dialog.callback;

public interface ClickCallback {

    void onConfirm();

    void onCancel();
}
