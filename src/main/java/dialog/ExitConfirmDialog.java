package dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.km.cutpaste.util.R;

/**
 * Asks before leaving an editor with unsaved work: Save calls onSave, Discard calls onDiscard,
 * and cancelling (back or a touch outside) calls neither, so the user stays in the editor.
 */
public class ExitConfirmDialog {

    public interface ExitDialogListener {
        void onSave();

        void onDiscard();
    }

    public static void show(Activity activity, final ExitDialogListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.msg_save_before_leaving)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onSave();
                    }
                })
                .setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        listener.onDiscard();
                    }
                })
                .setCancelable(true)
                .show();
    }
}
