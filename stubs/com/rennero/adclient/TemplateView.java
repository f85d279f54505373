/*
 * Stand-in for com.rennero.adclient.TemplateView, the native-ad template view of an old ad client
 * library that no registry serves. It takes the main background of its style; since no native ad
 * ever loads, it never has ad content to show.
 */
package com.rennero.adclient;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.nativead.NativeAd;

import ads.NativeAdStyle;

public class TemplateView extends FrameLayout {
    private NativeAd nativeAd;

    public TemplateView(Context context) {
        super(context);
    }

    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeAdStyle styles) {
        if (styles != null && styles.getMainBackground() != null) setBackground(styles.getMainBackground());
    }

    public void setNativeAd(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }
}
