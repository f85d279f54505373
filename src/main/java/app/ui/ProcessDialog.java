/*
 * Shows a title-less, non-cancellable progress dialog over an activity as soon as it is
 * constructed, so construction must happen on the main thread while the activity is alive. The
 * inflated view is kept so setMessage can change its text later. Only dismiss or dismissDialog
 * closes it; the back button cannot.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.util.R;

public class ProcessDialog {

    private Activity activity;
    private Dialog dialog;
    private View dialogView;

    public ProcessDialog(Activity activity){
        this.activity = activity;
        showDialog();
    }

    private void showDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogView = activity.getLayoutInflater().inflate(R.layout.__gallery_process_dialog, null);
        dialog.setContentView(dialogView);
        dialog.getWindow().setBackgroundDrawableResource(R.color.semitransparent);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void dismissDialog() {
        if(dialog != null && dialog.isShowing()) {
            // dismiss can throw, for example when the window is no longer attached, so the
            // exception is recorded instead of reaching the caller.
            try {
                dialog.dismiss();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
    }

    /**
     * Same as dismissDialog; most callers use this name.
     */
    public void dismiss() {
        dismissDialog();
    }

    /**
     * Shows the text in the dialog's message view (tv_process_msg) when the layout has one.
     */
    public void setMessage(String message) {
        TextView messageView = dialogView == null ? null : (TextView) dialogView.findViewById(R.id.tv_process_msg);
        if (messageView != null) {
            messageView.setText(message);
        }
    }
}
