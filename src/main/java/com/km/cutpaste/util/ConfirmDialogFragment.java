package com.km.cutpaste.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Asks whether to delete the picture the user double-tapped on StickerActivity; "Delete" calls
 * the host activity's {@link DialogClickListener#onDialogDeleteClick()}, "Cancel" only closes.
 */
public class ConfirmDialogFragment extends DialogFragment {

    /** Implemented by the activity that shows the dialog. */
    public interface DialogClickListener {
        void onDialogDeleteClick();
    }

    public static ConfirmDialogFragment newInstance() {
        return new ConfirmDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.delete)
                .setMessage(R.string.msg_delete_object)
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getActivity() instanceof DialogClickListener) {
                            ((DialogClickListener) getActivity()).onDialogDeleteClick();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .create();
    }
}
