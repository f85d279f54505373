package com.km.cutpaste.aiavatars.model;

/**
 * A bundled animation: its thumbnail drawable, its preview clip (raw resource) and its number,
 * which is what the server is asked to apply.
 */
public class AnimationItem {
    private final int thumbRes;
    private final int animationRes;
    private final int index;

    public AnimationItem(int thumbRes, int animationRes, int index) {
        this.thumbRes = thumbRes;
        this.animationRes = animationRes;
        this.index = index;
    }

    public int getThumbRes() {
        return thumbRes;
    }

    public int getAnimationRes() {
        return animationRes;
    }

    public int getIndex() {
        return index;
    }
}
