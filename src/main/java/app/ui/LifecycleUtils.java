/*
 * Tells whether UI work may go ahead for an activity, fragment or context: only a destroyed or
 * finishing activity is rejected, while null, detached or non-activity inputs pass.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

public class LifecycleUtils {

    // A missing activity counts as valid; only a destroyed or finishing one does not.
    public static boolean isActivityValid(Activity activity) {
        if (activity == null) {
            return true;
        }

        if (activity.isDestroyed() || activity.isFinishing()) {
            return false;
        }

        return true;
    }

    public static boolean isFragmentValid(Fragment fragment) {
        if (fragment == null) {
            return true;
        }
        // A fragment that is not attached has a null activity, so it counts as valid.
        return isActivityValid(fragment.getActivity());
    }

    public static boolean isContextValid(Context context) {
        if (context == null) {
            return true;
        }

        if (!(context instanceof Activity)) {
            return true;
        }

        return isActivityValid((Activity)context);
    }
}
