package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads the user's ad consent answer from preferences (key consent_status of ad_consent) and hands
 * it out as a ConsentInfo. Nothing recorded means no answer yet, so no ads.
 */
public class ConsentManager {
    private static final String PREFS = "ad_consent";
    private static final String KEY_STATUS = "consent_status";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static ConsentInfo getConsentInfo(Activity activity) {
        return new ConsentInfo(prefs(activity).getInt(KEY_STATUS, ConsentInfo.STATUS_UNKNOWN));
    }
}
