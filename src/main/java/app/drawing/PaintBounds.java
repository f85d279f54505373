/*
 * Mutable holder pairing a Paint with a RectF. The setters store the given references as they are,
 * and both getters return null until set.
 */
package app.drawing;

import android.graphics.Paint;
import android.graphics.RectF;

public class PaintBounds{
    private Paint paint;
    private RectF bounds;

    public PaintBounds(){

    }

    public Paint getPaint(){
        return paint;
    }

    public RectF getBounds(){
        return bounds;
    }

    public void setPaint(Paint p){
        paint = p;
    }

    public void setBounds(RectF b){
        bounds = b;
    }
}
