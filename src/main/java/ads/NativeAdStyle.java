/*
 * Holds the colors, fonts, text sizes and backgrounds a native ad template reads, one set each for
 * primary, secondary, tertiary and call-to-action text plus a main background. Only the main
 * background can be set, through the nested Builder. Every other getter returns the Java default:
 * null for drawables and typefaces, 0 for sizes and colors.
 */
package ads;

import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;

public class NativeAdStyle {

    public ColorDrawable getPrimaryBackground() {
        return primaryBackground;
    }

    public float getPrimaryTextSize() {
        return primaryTextSize;
    }

    public Typeface getPrimaryFont() {
        return primaryFont;
    }

    public int getPrimaryTextColor() {
        return primaryTextColor;
    }

    public ColorDrawable getMainBackground() {
        return mainBackground;
    }

    public ColorDrawable getSecondaryBackground() {
        return secondaryBackground;
    }

    public float getSecondaryTextSize() {
        return secondaryTextSize;
    }

    public Typeface getSecondaryFont() {
        return secondaryFont;
    }

    public int getSecondaryTextColor() {
        return secondaryTextColor;
    }

    public ColorDrawable getTertiaryBackground() {
        return tertiaryBackground;
    }

    public float getTertiaryTextSize() {
        return tertiaryTextSize;
    }

    public Typeface getTertiaryFont() {
        return tertiaryFont;
    }

    public int getTertiaryTextColor() {
        return tertiaryTextColor;
    }

    public ColorDrawable getCtaBackground() {
        return ctaBackground;
    }

    public float getCtaTextSize() {
        return ctaTextSize;
    }

    public Typeface getCtaFont() {
        return ctaFont;
    }

    public int getCtaTextColor() {
        return ctaTextColor;
    }

    private ColorDrawable primaryBackground;
    private Typeface primaryFont;
    private float primaryTextSize;
    private int primaryTextColor;
    private ColorDrawable mainBackground;
    private ColorDrawable secondaryBackground;
    private Typeface secondaryFont;
    private float secondaryTextSize;
    private int secondaryTextColor;
    private ColorDrawable tertiaryBackground;
    private Typeface tertiaryFont;
    private float tertiaryTextSize;
    private int tertiaryTextColor;
    private ColorDrawable ctaBackground;
    private Typeface ctaFont;
    private float ctaTextSize;
    private int ctaTextColor;

    /**
     * Wraps a single instance created with the builder, so build returns that same object every
     * time and a setter called after build changes styles already handed out.
     */
    public static class Builder {
        private NativeAdStyle styles = new NativeAdStyle();

        public Builder() {

        }

        public NativeAdStyle build() {
            return styles;
        }

        public Builder setMainBackground(ColorDrawable mainBackground) {
            this.styles.mainBackground = mainBackground;
            // Returns the builder itself so setters can be chained.
            return Builder.this;
        }

    }


}
