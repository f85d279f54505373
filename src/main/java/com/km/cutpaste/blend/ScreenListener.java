package com.km.cutpaste.blend;

/**
 * Implemented by the screen hosting BlendFragment; asked to redraw the blend after its layers
 * changed.
 */
public interface ScreenListener {
    void applyBlend();
}
