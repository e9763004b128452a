package com.welrefen.driving.daily.helper.utils;

import android.content.Context;
import android.view.View;

/**
 * Layout helper called on a screen's root view after setContentView.
 */
public final class LayoutUtils {

    /**
     * Leaves the view as the layout file built it.
     */
    public static void applyLayout(Context context, View view) {
    }
}
