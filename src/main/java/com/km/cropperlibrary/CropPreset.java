package com.km.cropperlibrary;

/**
 * The cropper layouts CropperFragment can show; each constant picks one fragment_main_* layout.
 */
public enum CropPreset {
    RECT,
    CIRCULAR,
    CUSTOMIZED_OVERLAY,
    MIN_MAX_OVERRIDE,
    SCALE_CENTER_INSIDE,
    CUSTOM
}
