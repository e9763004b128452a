/*
 * Watches a RecyclerView's vertical scrolling and calls onThresholdReached after more than 100
 * pixels of downward travel. It then waits for more than 50 pixels of upward travel before it can
 * fire again, switching back silently.
 */
package com.welrefen.driving.daily.helper.utils;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ScrollThresholdListener extends RecyclerView.OnScrollListener {
    /**
     * Only movement in the direction that would change the state is added. Movement the other way
     * is ignored instead of subtracted.
     */
    int scrollDistance = 0;
    private boolean visible = true;

    @Override
    public final void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // The check runs before this event's dy is added, so the crossing takes effect on the next
        // scroll event. For example, moves of 60 and then 50 give 110, and the third event fires
        // the callback.
        if (visible && scrollDistance > 100) {
            onThresholdReached();
            scrollDistance = 0;
            visible = false;
        } else if (!visible && scrollDistance < -50) {
            scrollDistance = 0;
            visible = true;
        }

        if (visible && dy > 0 || !visible && dy < 0) {
            scrollDistance += dy;
        }
    }

    public abstract void onThresholdReached();
}
