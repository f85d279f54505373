package com.km.cutpaste.stickerview;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import app.image.GifDecoder;

/**
 * An animated GIF on the sticker canvases. On screen each draw shows the next frame. While a
 * canvas exports a GIF it steps the frames itself through {@link #drawFrame(Bitmap)}, which sets
 * {@link #recording}; the canvas clears it when the export is done.
 */
public class AnimatedSticker extends PlacedSticker {
    /** Set while an export steps the frames, so that on-screen draws do not advance them. */
    public boolean recording;

    private final GifDecoder gifDecoder;

    public AnimatedSticker(GifDecoder gifDecoder, Resources resources) {
        super(null, resources);
        this.gifDecoder = gifDecoder;
        nextFrame();
    }

    public GifDecoder getGifDecoder() {
        return gifDecoder;
    }

    private void nextFrame() {
        if (gifDecoder.getFrameCount() > 0) {
            gifDecoder.advance();
            Bitmap next = gifDecoder.getNextFrame();
            if (next != null) {
                setBitmap(next);
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (!recording) {
            nextFrame();
        }
        super.draw(canvas);
    }

    /** Advances to the next frame and draws it into target at the sticker's place. */
    public void drawFrame(Bitmap target) {
        recording = true;
        nextFrame();
        super.draw(new Canvas(target));
    }

    /**
     * Whether the point is on the sticker's control corner: the top-right square of a quarter of
     * its shorter side (hit-tested without rotation).
     */
    public boolean isControlHit(float x, float y) {
        float size = Math.min(getRight() - getLeft(), getBottom() - getTop()) / 4f;
        return x >= getRight() - size && x <= getRight() && y >= getTop() && y <= getTop() + size;
    }
}
