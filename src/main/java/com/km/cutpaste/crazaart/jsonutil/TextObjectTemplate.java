/*
 * Holds the layout and styling of one text item as mutable fields and moves them through an
 * Android Parcel. The fields cover the string, its box position and size, letter and line spacing,
 * alignment, bold, italic and underline flags, font family, color, alpha and gravity. The fifteen
 * values are written and read back in one fixed order, so writeToParcel and the Parcel constructor
 * must change together. CREATOR gives the framework that constructor.
 */
package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

public class TextObjectTemplate implements Parcelable {
    /**
     * Mirrors writeToParcel read for read. A Parcel is an unlabeled stream of values, so a missing
     * or reordered read would shift, say, letterSpacing into the lineSpacing slot, and every field
     * after it would shift too.
     */
    public TextObjectTemplate(Parcel in) {
        this.text = in.readString();
        this.x = in.readInt();
        this.y = in.readInt();
        this.boxWidth = in.readInt();
        this.boxHeight = in.readInt();
        this.letterSpacing = in.readFloat();
        this.lineSpacing = in.readFloat();
        this.alignment = in.readInt();
        // Only a stored 1 reads as true; writeToParcel stores 1 or 0.
        this.bold = in.readInt() == 1;
        this.italic = in.readInt() == 1;
        this.underline = in.readInt() == 1;
        this.fontFamily = in.readString();
        // Color and alpha are plain ints passed through unchanged; nothing here checks their
        // range.
        this.color = in.readInt();
        this.alpha = in.readInt();
        this.gravity = in.readInt();
    }

    public static final Creator CREATOR = new Creator() {
        public TextObjectTemplate createFromParcel(Parcel in) {
            return new TextObjectTemplate(in);
        }

        public TextObjectTemplate[] newArray(int size) {
            return new TextObjectTemplate[size];
        }
    };

    public void setBoxHeight(int i) {
        this.boxHeight = i;
    }

    public void setAlpha(int i) {
        this.alpha = i;
    }

    public void setFontFamily(String str) {
        this.fontFamily = str;
    }

    public void setColor(int i) {
        this.color = i;
    }

    /**
     * Unlike the numeric fields, text and fontFamily may be null, and a null string written to a
     * Parcel reads back as null.
     */
    private String text;
    private int x;
    private int y;
    private int boxWidth;
    private int boxHeight;
    private float letterSpacing;
    private float lineSpacing;
    private int alignment;
    private boolean bold;
    private boolean italic;
    private boolean underline;
    private String fontFamily;
    private int color;
    private int alpha;
    private int gravity;


    public int describeContents() {
        return 0;
    }

    public void setItalic(boolean z) {
        this.italic = z;
    }

    public void setBold(boolean z) {
        this.bold = z;
    }

    public void setX(int i) {
        this.x = i;
    }

    public void setAlignment(int i) {
        this.alignment = i;
    }

    public void setBoxWidth(int i) {
        this.boxWidth = i;
    }

    public void setLineSpacing(float f) {
        this.lineSpacing = f;
    }

    public void setLetterSpacing(float f) {
        this.letterSpacing = f;
    }

    public void setText(String str) {
        this.text = str;
    }

    public void setGravity(int i) {
        this.gravity = i;
    }

    public void setY(int i) {
        this.y = i;
    }

    /**
     * Leaves text and fontFamily null, all numbers zero and every style flag false until the
     * setters are called.
     */
    public TextObjectTemplate() {
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.text);
        parcel.writeInt(this.x);
        parcel.writeInt(this.y);
        parcel.writeInt(this.boxWidth);
        parcel.writeInt(this.boxHeight);
        parcel.writeFloat(this.letterSpacing);
        parcel.writeFloat(this.lineSpacing);
        parcel.writeInt(this.alignment);
        // Booleans go out as ints because the constructor reads them back with readInt and
        // compares each one to 1.
        parcel.writeInt(this.bold ? 1 : 0);
        parcel.writeInt(this.italic ? 1 : 0);
        parcel.writeInt(this.underline ? 1 : 0);
        parcel.writeString(this.fontFamily);
        parcel.writeInt(this.color);
        parcel.writeInt(this.alpha);
        parcel.writeInt(this.gravity);
    }

    public void setUnderline(boolean z) {
        this.underline = z;
    }

    public String getText() {
        return this.text;
    }

    public int getX() {
        return this.x;
    }

    public int getY() {
        return this.y;
    }

    public int getBoxWidth() {
        return this.boxWidth;
    }

    public int getBoxHeight() {
        return this.boxHeight;
    }

    public boolean isBold() {
        return this.bold;
    }

    public boolean isItalic() {
        return this.italic;
    }

    public String getFontFamily() {
        return this.fontFamily;
    }

    public int getColor() {
        return this.color;
    }

    public int getAlpha() {
        return this.alpha;
    }
}
