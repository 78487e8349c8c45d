package de.ralsalia.android.common.ui;

import android.os.SystemClock;

/**
 * Class which can be used to put some kind of block on actions which are not allowed to get called multiple times.
 *
 */
public class DoubleClickPreventer {

    private static final long DEFAULT_DURATION = 500;

    private long lastClickTime = 0;
    private final long duration;

    /**
     * Creates an instance with a default duration of 500 ms.
     */
    public DoubleClickPreventer() {
        this(DEFAULT_DURATION);
    }

    /**
     * Creates an instance with a specific duration for the block.
     *
     * @param duration The duration of the block.
     */
    public DoubleClickPreventer(long duration) {
        this.duration = duration;
    }

    /**
     * Returns <code>true</code> if the {@link #duration} has passed since the previous accepted click.
     *
     * @return <code>true</code> if the method wasn't called in too short intervals, i.e. the blocking duration has passed. The
     * time is also directly updated when the time has passed so we don't have triple or further clicks.
     */
    public boolean canClick() {
        // elapsedRealtime is not affected by wall clock changes, so the block cannot be cut short
        // or extended by them.
        long time = SystemClock.elapsedRealtime();
        // Rejected calls do not move the window. With 500 ms, calls at 1000, 1300 and 1600 are
        // accepted, rejected and accepted.
        if (time - lastClickTime < duration) {
            // pretend to click, but it is no-operation
            return false;
        } else {
            // it is a really click
            lastClickTime = time;
            return true;
        }
    }
}
