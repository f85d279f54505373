package common;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Keeps the display metrics of the screen that shows the app's views.
 */
public class ViewHelper {

    private static DisplayMetrics displayMetrics;

    /**
     * Reads the display metrics of the given activity.
     */
    public static void initialize(Activity activity) {
        displayMetrics = activity.getResources().getDisplayMetrics();
    }
}
