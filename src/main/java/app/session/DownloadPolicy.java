package app.session;

import android.content.Context;

public class DownloadPolicy {

    private static final long ONE_DAY_MS = 24 * 60 * 60 * 1000L;

    /**
     * @return true when the cached catalogue is older than 24 hours and should be
     * re-downloaded, whether that is because it has never been
     * fetched (timestamp 0) or simply because more than one day has elapsed.
     */
    public static boolean isDownloadStale(Context context) {
        long now = System.currentTimeMillis();
        long lastDownload = PrefsStore.getDownloadTime(context);
        // ONE_DAY_MS is 86,400,000. If the clock is behind the saved time, the gap is negative and
        // nothing counts as stale.
        return (now - lastDownload) > ONE_DAY_MS;
    }
}
