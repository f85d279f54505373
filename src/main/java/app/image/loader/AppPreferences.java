package app.image.loader;

import android.content.Context;
import android.content.SharedPreferences;

import com.km.cutpaste.util.R;

public class AppPreferences {


    public static int getColor(Context context) {
        // Both settings share one preferences file named after the app_name string.
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // Returns -1 when the value was never set.
        return sp.getInt("setColor", -1);
    }

    public static boolean isMagnifyEnabled(Context context) {
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        // The key includes spaces and must match the writer exactly. Defaults to enabled.
        return sp.getBoolean("cut magnify enable", true);
    }

}
