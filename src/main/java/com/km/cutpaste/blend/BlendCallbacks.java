package com.km.cutpaste.blend;

/**
 * Implemented by the screen hosting BlendFragment: opens the list of cuts and reloads it after a
 * new cut was made.
 */
public interface BlendCallbacks {
    void showCutList();

    void refreshCutList();
}
