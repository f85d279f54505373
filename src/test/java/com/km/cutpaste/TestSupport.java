package com.km.cutpaste;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.km.cutpaste.inpaint.AICutActivityInPaint;
import com.km.cutpaste.util.R;
import com.km.postertemplate.StickerViewEditCollage;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import app.sticker.StickerItem;

/** Shared by the job tests. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Lays the screen out at 480 x 800. */
    public static void layout(Activity screen) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Taps the frame's centre, where the item lies, to select it, then taps its delete icon, as a
     * user deletes it. The icon takes its place when the selected item is drawn.
     */
    public static void deleteWithItsIcon(StickerViewEditCollage canvas, StickerItem item) {
        tap(canvas, canvas.getFrameRect().centerX(), canvas.getFrameRect().centerY());
        canvas.draw(new Canvas(Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888)));
        for (int x = 0; x < canvas.getWidth() && canvas.getImageList().contains(item); x += 2) {
            for (int y = 0; y < canvas.getHeight(); y += 2) {
                if (item.hitDeleteIcon(x, y)) {
                    tap(canvas, x, y);
                    break;
                }
            }
        }
    }

    /**
     * The app's AsyncTasks run on real threads: runs the main looper until done holds, for five
     * seconds at most.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * A screen may finish on one save while saves it started beside it still write: runs the main
     * looper until no task runs on AsyncTask's thread pool, for five seconds at most.
     */
    public static void waitForSaves() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> pool.getActiveCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * FileProvider keeps its roots in a static cache across the tests of one JVM, while each test
     * gets fresh app folders; an earlier test's share would leave stale roots behind.
     */
    public static void forgetFileProviderRoots() throws Exception {
        java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    /** Writes a w x h PNG of one colour to dir/name and returns the file. */
    public static File image(String dir, String name, int w, int h, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Opens the AI cut with its caller's intent, agrees to the upload (asked once) and waits until the screen
     * has answered: closed with the cut, the cut shown with its next steps, or an error shown.
     */
    public static AICutActivityInPaint aiCut(Intent intent) throws InterruptedException {
        AICutActivityInPaint screen = Robolectric.buildActivity(AICutActivityInPaint.class, intent).setup().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        View error = screen.findViewById(R.id.layoutErrorMsgs);
        View cutActions = screen.findViewById(R.id.ll_cut_actions);
        waitFor(() -> screen.isFinishing() || error.getVisibility() == View.VISIBLE
                || cutActions.getVisibility() == View.VISIBLE);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** An 80 x 60 photo of one colour with a 40 x 30 block of another in its middle, or its right half. */
    public static File photo(Context context, int background, int block, boolean middle) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(background);
        Paint paint = new Paint();
        paint.setColor(block);
        new Canvas(bitmap).drawRect(middle ? 20 : 40, middle ? 15 : 0, middle ? 60 : 80, middle ? 45 : 60, paint);
        File file = new File(context.getCacheDir(), "photo" + System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
