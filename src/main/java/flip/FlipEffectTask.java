/*
 * Flips the shared source bitmap off the main thread while a progress dialog is up. onPreExecute
 * creates the dialog, doInBackground flips FlipBitmapHolder.bitmap vertically for TOP and
 * horizontally otherwise, and onPostExecute dismisses the dialog and, only on success, stores the
 * result and hands it to the erase view.
 */
package flip;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.km.cutpaste.advanceedit.EraseView;

import app.image.BitmapFilters;
import app.ui.ProcessDialog;

/**
 * Flips FlipBitmapHolder.bitmap in the background and shows the result in the erase view. The
 * result becomes both the base of the next flip or effect (FlipBitmapHolder.bitmap) and the
 * flipped picture the erase view keeps editing (FlipBitmapHolder.flippedBitmap).
 */
public class FlipEffectTask extends AsyncTask<Void, Void, Bitmap> {
    private final EraseView eraseView;
    private final Activity activity;
    private final FlipDirection direction;
    private ProcessDialog loadingDialog;

    public FlipEffectTask(EraseView eraseView, Activity activity, FlipDirection direction) {
        this.eraseView = eraseView;
        this.activity = activity;
        this.direction = direction;
    }

    @Override
    protected void onPreExecute() {
        // No dialog is made for a finishing activity; onPostExecute checks for null before
        // dismissing.
        if (activity != null && !activity.isFinishing()) {
            loadingDialog = new ProcessDialog(activity);
        }
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        Bitmap source = FlipBitmapHolder.bitmap;
        // A missing or recycled source gives null, which leaves the holder and the view unchanged.
        if (source == null || source.isRecycled()) {
            return null;
        }
        try {
            return direction == FlipDirection.TOP ? BitmapFilters.flipVertical(source) : BitmapFilters.flipHorizontal(source);
        } catch (OutOfMemoryError e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (result != null) {
            FlipBitmapHolder.bitmap = result;
            FlipBitmapHolder.flippedBitmap = result;
            eraseView.setEffectBitmap(result);
        }
    }
}
