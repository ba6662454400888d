/*
 * Click listener that counts taps within a time window, then tells a DoubleClickListener whether
 * it saw a single or a double click.
 */
package by.evrodor.movies.CustomElements.DoubleClick;

import android.os.Handler;
import android.view.View;

public class DoubleClick implements View.OnClickListener {

    private final DoubleClickListener doubleClickListener;
    private long DOUBLE_CLICK_INTERVAL;
    /**
     * Bound to the constructing thread's looper, so the delayed checks run on that thread.
     */
    private final Handler mHandler = new Handler();

    private int clicks;

    private boolean isBusy = false;

    public DoubleClick(DoubleClickListener doubleClickListener, long doubleClickInterval) {
        this.doubleClickListener = doubleClickListener;
        this.DOUBLE_CLICK_INTERVAL = doubleClickInterval;
    }

    public DoubleClick(DoubleClickListener doubleClickListener) {
        this(doubleClickListener, 200);
        this.DOUBLE_CLICK_INTERVAL = 200;
    }

    @Override
    public void onClick(final View view) {
        if (!isBusy) {
            isBusy = true;

            clicks++;

            // Clicks counted within the interval decide between single and double click
            mHandler.postDelayed(() -> {
                // Each click posts its own check. Two clicks 100 ms apart under a 200 ms window
                // make the first check see 2 and fire a double click; the second check then sees 0
                // and does nothing.
                if (clicks >= 2) {
                    doubleClickListener.onDoubleClick(view);
                }
                if (clicks == 1) {
                    doubleClickListener.onSingleClick(view);
                }
                clicks = 0;

            }, DOUBLE_CLICK_INTERVAL);

            isBusy = false;

        }
    }
}
