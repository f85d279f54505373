package consent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AlertDialog;
import com.km.cutpaste.util.R;

/**
 * Asks once for consent to send the photo to the cut-out server; the answer is kept in Prefs.
 * AICutActivityInPaint starts the upload only after onAccepted.
 */
public final class ConsentDialog {

    public interface Listener {
        void onAccepted();

        void onDeclined();

        void onDismissed();
    }

    private ConsentDialog() {
    }

    public static void show(Activity activity, final Listener listener) {
        if (activity.isFinishing()) {
            return;
        }
        // Tells which button closed the dialog, so that onDismissed is left for the other ways.
        final boolean[] answered = new boolean[1];
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_consent_upload)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    answered[0] = true;
                    listener.onAccepted();
                })
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    answered[0] = true;
                    listener.onDeclined();
                })
                .setOnDismissListener(dialog -> {
                    if (!answered[0]) {
                        listener.onDismissed();
                    }
                })
                .show();
    }

    /** The stored answer. */
    public static final class Prefs {
        private static final String NAME = "consent";
        private static final String KEY_ACCEPTED = "upload_consent_accepted";

        private Prefs() {
        }

        private static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        }

        public static boolean isAccepted(Context context) {
            return prefs(context).getBoolean(KEY_ACCEPTED, false);
        }

        public static void setAccepted(Context context, boolean accepted) {
            prefs(context).edit().putBoolean(KEY_ACCEPTED, accepted).apply();
        }
    }
}
