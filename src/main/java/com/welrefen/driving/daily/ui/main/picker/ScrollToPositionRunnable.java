/*
 * Wraps a smooth scroll of a ListView to a fixed position as a Runnable, so the scroll can be
 * posted to run later.
 */
package com.welrefen.driving.daily.ui.main.picker;

import android.widget.ListView;

/**
 * Scrolls the list to a given position.
 */
public final class ScrollToPositionRunnable implements Runnable {

    final ListView listView;

    final int position;

    public ScrollToPositionRunnable(ListView listView, int position) {
        this.listView = listView;
        this.position = position;
    }

    @Override
    public final void run() {
        this.listView.smoothScrollToPosition(this.position);
    }
}
