package app.work;

import app.logging.WorkLogger;

public final class WorkConstraintsTracker {

    // Log tag for constraint tracking.
    private static final String TAG = WorkLogger.makeTag("WorkConstraintsTracker");

    /**
     * TAG is built once at class load; every call returns it.
     */
    public static final String getTag() {
        return TAG;
    }

}
