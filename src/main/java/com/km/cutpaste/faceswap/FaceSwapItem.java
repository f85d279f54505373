package com.km.cutpaste.faceswap;

/**
 * One cell of the face row: "GALLERY", "CAMERA", or "IMAGE" with the bundled face drawable.
 */
public class FaceSwapItem {
    public final String type;
    public final int drawableRes;

    public FaceSwapItem(String type, int drawableRes) {
        this.type = type;
        this.drawableRes = drawableRes;
    }
}
