/*
 * Keeps the chosen colour as one HSV triple shared by the dialog and its inner view: touches write
 * into it, drawing reads from it, and getColor converts it. The view splits its height into three
 * stacked bands when its size changes. The square's shader is rebuilt from the current hue on
 * every draw, while the hue gradient is built only on resize.
 */
package colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An AlertDialog for choosing a colour: a saturation/brightness square for the current hue, a
 * hue bar below it, and a strip showing the chosen colour. The caller adds its own title and
 * buttons (setTitle, setButton) and reads the result with getColor() in the button's listener.
 * The initial colour's alpha is dropped; the result is always opaque.
 */
public class ColorPickerDialog extends AlertDialog {

    /**
     * Hue in degrees below 360, saturation and value from 0 to 1; PickerView edits this array in
     * place.
     */
    private final float[] hsv = new float[3];
    private final PickerView pickerView;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        // colorToHSV reads only the RGB channels, so 0x80FF0000 and 0xFFFF0000 both give hue 0,
        // saturation 1 and value 1.
        Color.colorToHSV(initialColor | 0xFF000000, hsv);
        pickerView = new PickerView(context);
        int pad = dp(context, 16);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(pickerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 300)));
        setView(layout);
    }

    /**
     * The colour currently chosen in the dialog, opaque ARGB.
     */
    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    private static int dp(Context context, int dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
        // 1.5 is 4.5 px, which becomes 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Draws the square, the hue bar and the preview strip, and moves the markers on touch.
     */
    private class PickerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF svRect = new RectF();
        private final RectF hueRect = new RectF();
        private final RectF previewRect = new RectF();
        private final float gap;
        private Shader hueShader;
        private int touchTarget; // 0 none, 1 square, 2 hue bar

        PickerView(Context context) {
            super(context);
            gap = dp(context, 12);
            markerPaint.setStyle(Paint.Style.STROKE);
            markerPaint.setStrokeWidth(dp(context, 2));
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            float barHeight = dp(getContext(), 28);
            float previewHeight = dp(getContext(), 28);
            // The square gets the height left after two 28 dp bands and two 12 dp gaps, never
            // below 1 px. At density 1, a 300 px view gives 300 - 56 - 24 = 220 px.
            svRect.set(0, 0, w, Math.max(1, h - barHeight - previewHeight - 2 * gap));
            hueRect.set(0, svRect.bottom + gap, w, svRect.bottom + gap + barHeight);
            previewRect.set(0, hueRect.bottom + gap, w, hueRect.bottom + gap + previewHeight);
            // The stops run 0, 60 … 300 degrees, and the last is set back to hue 0, so the bar
            // goes from red through every hue back to red across its width.
            int[] hues = new int[7];
            for (int i = 0; i < hues.length; i++) {
                hues[i] = Color.HSVToColor(new float[]{i * 60f % 360f, 1f, 1f});
            }
            hues[6] = hues[0];
            hueShader = new LinearGradient(hueRect.left, 0, hueRect.right, 0, hues, null, Shader.TileMode.CLAMP);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Skips drawing until onSizeChanged has laid out the rectangles.
            if (svRect.width() <= 0) {
                return;
            }
            int pure = Color.HSVToColor(new float[]{hsv[0], 1f, 1f});
            Shader sat = new LinearGradient(svRect.left, 0, svRect.right, 0, Color.WHITE, pure, Shader.TileMode.CLAMP);
            Shader val = new LinearGradient(0, svRect.top, 0, svRect.bottom, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
            // A white-to-pure-hue gradient across is multiplied by a white-to-black gradient down.
            // The top-left is white, the top-right is the pure hue and the bottom edge is black,
            // so x is saturation and y is value.
            paint.setShader(new ComposeShader(val, sat, PorterDuff.Mode.MULTIPLY));
            canvas.drawRect(svRect, paint);
            paint.setShader(hueShader);
            canvas.drawRect(hueRect, paint);
            paint.setShader(null);
            paint.setColor(getColor());
            canvas.drawRect(previewRect, paint);

            // Markers use the inverse of the touch mapping; for example, saturation 0.25 on a 200
            // px square sits 50 px from the left.
            float sx = svRect.left + hsv[1] * svRect.width();
            float sy = svRect.top + (1f - hsv[2]) * svRect.height();
            markerPaint.setColor(hsv[2] > 0.5f ? Color.BLACK : Color.WHITE);
            canvas.drawCircle(sx, sy, dp(getContext(), 8), markerPaint);
            float hx = hueRect.left + hsv[0] / 360f * hueRect.width();
            markerPaint.setColor(Color.BLACK);
            canvas.drawRect(hx - dp(getContext(), 3), hueRect.top, hx + dp(getContext(), 3), hueRect.bottom, markerPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The region is chosen on ACTION_DOWN and kept for the whole gesture, so dragging
                // past the square keeps changing saturation and value, clamped at its edges.
                touchTarget = svRect.contains(x, y) ? 1 : (hueRect.contains(x, y) ? 2 : 0);
                if (touchTarget != 0 && getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
            if (touchTarget == 1) {
                hsv[1] = clamp((x - svRect.left) / svRect.width());
                hsv[2] = 1f - clamp((y - svRect.top) / svRect.height());
            } else if (touchTarget == 2) {
                // Halfway across gives 180. At or past the right edge the hue is capped at 359.9
                // instead of reaching 360.
                hsv[0] = Math.min(clamp((x - hueRect.left) / hueRect.width()) * 360f, 359.9f);
            } else {
                // A gesture that began outside both regions is not consumed, including every later
                // move in it.
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                touchTarget = 0;
            }
            invalidate();
            return true;
        }

        private float clamp(float v) {
            return v < 0f ? 0f : (v > 1f ? 1f : v);
        }
    }
}
