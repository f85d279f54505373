/*
 * Holds public, mutable defaults for a crop view: fit-centre scaling, a rectangular shape,
 * guidelines shown on touch, and a 1:1 ratio that is not enforced. Overlay, progress bar and auto
 * zoom start on, with zoom up to 4.
 */
package com.km.cropperlibrary;

import android.util.Pair;

import com.km.cropperlibrary.cropper.CropImageView;

/**
 * The settings of a CropImageView, passed between CropperFragment and its host activity.
 */
public final class CropSettings {
    public CropImageView.ScaleType scaleType = CropImageView.ScaleType.FIT_CENTER;
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;
    public CropImageView.Guidelines guidelines = CropImageView.Guidelines.ON_TOUCH;
    public Pair<Integer, Integer> aspectRatio = new Pair<>(1, 1);
    public boolean fixedAspectRatio;
    public boolean showCropOverlay = true;
    public boolean showProgressBar = true;
    public boolean autoZoomEnabled = true;
    public int maxZoom = 4;
}
