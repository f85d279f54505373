/*
 * Shows a colour chooser dialog that starts at a default colour. The callback gets the chosen
 * colour only when the positive button is pressed; the negative button just closes the dialog.
 */
package app.template;

import android.app.Activity;
import android.content.DialogInterface;

import colorpicker.ColorPickerDialog;

import com.km.cutpaste.util.R;

public class ColorPicker {
    public static void showColorPicker(Activity activity, int defColor, final ColorPickListener listener) {
        final ColorPickerDialog colorDialog = new ColorPickerDialog(activity, defColor);
        colorDialog.setTitle(activity.getString(R.string.pick_a_color));
        // -1 is DialogInterface.BUTTON_POSITIVE. The colour is read from the dialog at click time,
        // so it is the user's last selection.
        colorDialog.setButton(-1, activity.getString(17039370), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                int chosenColor = colorDialog.getColor();
                listener.onColorPicked(chosenColor);
            }
        });
        // -2 is DialogInterface.BUTTON_NEGATIVE; its handler never calls the listener.
        colorDialog.setButton(-2, activity.getString(17039360), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                onCancel(dialog, which);
            }
        });
        colorDialog.show();
    }

    /**
     * Callback that receives the picked colour as the int returned by the dialog's getColor().
     */
    public interface ColorPickListener {
        void onColorPicked(int i);
    }

    // Cancelling only closes the dialog.
    private static void onCancel(DialogInterface dialog, int which) {
    }
}
