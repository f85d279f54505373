// Stand-in for the trained subject-segmentation model behind the AI cut (AICutActivity). The model
// is outside code and not in the tree, so this stand-in never finds a subject: it always answers
// null (no mask), and AICutActivity then hands the photo to the manual cut.
package com.km.aicut_model;

import android.content.Context;
import android.graphics.Bitmap;

public class SubjectMaskModel {

    /**
     * Would return a mask of the photo's size, opaque where the subject is. The stand-in has no
     * model and returns null.
     */
    public static Bitmap predictMask(Context context, Bitmap photo) {
        return null;
    }
}
