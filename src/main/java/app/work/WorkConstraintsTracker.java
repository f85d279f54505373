/*
 * Computes the prefixed log tag once at class load and hands it out through getTag.
 */
package app.work;

import androidx.work.Logger;

public final class WorkConstraintsTracker {

    // Log tag for constraint tracking.
    private static final String TAG = Logger.tagWithPrefix("WorkConstraintsTracker");

    public static final String getTag() {
        return TAG;
    }

}
