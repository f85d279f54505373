/*
 * Writes non-null messages to Logcat at error level, tagged with the reference class's simple
 * name.
 */
package app.ui;

import android.util.Log;

public class Logger {

    public static void logError(Class<?> reference, String msg){
        String TAG = reference.getSimpleName();
        if(msg != null)
            Log.e(TAG, msg);

    }
}
