/*
 * Robolectric tests that drive the drawing screen with real touch events and button clicks, then
 * check what it leaves in the shared edit session. Each test opens DrawingActivity, draws
 * horizontal strokes with stroke, and reads the centre pixel with middle. They then check the
 * session's item list after the done or back button. The session is a process-wide singleton read
 * from several screens, so every test starts from the state emptySession sets up and reads items
 * by index and count.
 */
package com.km.cutpaste.crazaart.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.km.cutpaste.util.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.image.loader.AppPreferences;
import app.session.EditSession;
import brush.DrawingLayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingJobTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void emptySession() {
        // The session outlives a single activity, so items added by a previous test would
        // otherwise change the counts and the index 0 lookups below.
        EditSession.getInstance().resetState();
        EditSession.getInstance().getItems().clear();
        // Fixing the brush colour to red lets the pixel checks compare against exactly Color.RED.
        AppPreferences.setColor(context, Color.RED);
    }

    /**
     * Draws one horizontal stroke across the view at height y: a down at 10% of the width, eight
     * moves at 20% through 90%, and an up at 90%, all with one timestamp. For a 1000px wide view
     * the points are 100, 200, ..., 900. Because the stroke spans the horizontal centre, middle
     * sees it whenever y is half the height.
     */
    private static void stroke(View view, float y) {
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w / 10f, y, 0));
        for (int i = 2; i <= 9; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w * i / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w * 9 / 10f, y, 0));
    }

    private static int middle(View view) {
        // createBitmap rejects a zero width or height, so this needs a laid-out view; the test
        // checks the size before drawing.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private static DrawingActivity open(Intent intent) {
        // setup takes the activity through create, start and resume, so the view has been measured
        // and has a size before the strokes are sent.
        return Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
    }

    @Test
    public void aStrokeIsUndoneRedoneAndHandedBackAsALayer() {
        DrawingActivity screen = open(new Intent(context, DrawingActivity.class));
        DrawingView canvas = screen.findViewById(R.id.drawingview);
        assertTrue(canvas.getWidth() > 0 && canvas.getHeight() > 0);
        stroke(canvas, canvas.getHeight() / 2f);
        assertEquals(Color.RED, middle(canvas));

        screen.findViewById(R.id.btn_undo).performClick();
        // Only requires the red channel to drop below 200 rather than naming the background
        // colour, so any non-red background passes.
        assertTrue("the stroke is gone", Color.red(middle(canvas)) < 200);
        screen.findViewById(R.id.btn_redo).performClick();
        assertEquals(Color.RED, middle(canvas));

        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(1, EditSession.getInstance().getItems().size());
        DrawingLayer layer = (DrawingLayer) EditSession.getInstance().getItems().get(0);
        // One stroke gives a points list of size 1, so getPoints holds one entry per stroke rather
        // than one per touch point.
        assertEquals("the layer list gets the layer with its one stroke", 1, layer.getPoints().size());
        assertTrue(EditSession.getInstance().isModified() && EditSession.getInstance().isReady());
    }

    @Test
    public void doneWithoutAStrokeAddsNoEmptyLayer() {
        DrawingActivity screen = open(new Intent(context, DrawingActivity.class));
        screen.findViewById(R.id.btn_done).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, EditSession.getInstance().getItems().size());
    }

    @Test
    public void backFromEditingALayerPutsTheUneditedLayerBack() {
        DrawingActivity first = open(new Intent(context, DrawingActivity.class));
        DrawingView canvas = first.findViewById(R.id.drawingview);
        stroke(canvas, canvas.getHeight() / 2f);
        first.findViewById(R.id.btn_done).performClick();
        DrawingLayer layer = (DrawingLayer) EditSession.getInstance().getItems().get(0);
        // The edit-mode opening below works on the session's selected item, so the layer is
        // selected first.
        EditSession.getInstance().setSelectedItem(layer);

        // The "mode" extra set to true opens the selected layer for editing instead of starting a
        // new one.
        DrawingActivity edit = open(new Intent(context, DrawingActivity.class).putExtra("mode", true));
        DrawingView editCanvas = edit.findViewById(R.id.drawingview);
        // A second stroke at a quarter of the height, separate from the first one at half height.
        stroke(editCanvas, editCanvas.getHeight() / 4f);
        // The edit screen draws into the very same layer object, which grows to two strokes. Back
        // must therefore restore the layer's earlier stroke list, not only leave the list of items
        // alone.
        assertSame(layer, editCanvas.getDrawingObject());
        assertEquals(2, layer.getPoints().size());
        edit.findViewById(R.id.btn_back).performClick();

        assertTrue(edit.isFinishing());
        assertEquals(1, EditSession.getInstance().getItems().size());
        DrawingLayer kept = (DrawingLayer) EditSession.getInstance().getItems().get(0);
        assertEquals("the second stroke is discarded", 1, kept.getPoints().size());
    }
}
