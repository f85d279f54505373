package app.slideshow;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cutpaste.util.R;

public class ProviderPreferences {


    /**
     * Returns whether the provider is enabled in app
     *
     * @param context Context
     */

    public static Boolean isProviderEnabled(Context context) {

        // Reads the preferences file named after the app; false when the key was never written.
        SharedPreferences preferences = context.getSharedPreferences(context.getString(R.string.app_name), 0);
        return preferences.getBoolean("key_provider", false);
    }
}
