/*
 * Holds the text, paint, color and sticker for one text element. All four are set through setters,
 * and only the sticker can be read back.
 */
package app.texture;

import android.text.TextPaint;

import com.km.cutpaste.stickerview.BitmapSticker2;

public class TextItem {
    private String text;
    private TextPaint paint;
    private BitmapSticker2 sticker;


    private int color;


    public BitmapSticker2 getSticker() {
        return sticker;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSticker(BitmapSticker2 sticker) {
        this.sticker = sticker;
    }

    public void setPaint(TextPaint paint) {
        this.paint = paint;
    }
}
