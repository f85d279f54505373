/*
 * Holds the placement and state of one image (source path, position, size, scale, rotation, flips
 * and lock) as plain mutable fields, and lets the object travel through an Android Parcel. A
 * Parcel carries no field names, so writeToParcel and the Parcel constructor must stay in the same
 * field order. CREATOR hands that constructor to the framework when an instance is unpacked.
 */
package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

public class ImageObjectTemplate implements Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them. Inserting or reordering a read
     * shifts every later value into the wrong field. Booleans come back true only for a stored int
     * of 1.
     */
    public ImageObjectTemplate(Parcel in) {
        this.imagePath = in.readString();
        this.left = in.readInt();
        this.top = in.readInt();
        this.width = in.readInt();
        this.height = in.readInt();
        this.scaleX = in.readFloat();
        this.scaleY = in.readFloat();
        this.rotation = in.readInt();
        this.flipHorizontal = in.readInt() == 1;
        this.flipVertical = in.readInt() == 1;
        this.locked = in.readInt() == 1;
    }

    /**
     * The framework uses this to rebuild instances: createFromParcel just delegates to the Parcel
     * constructor, and newArray allocates an empty typed array.
     */
    public static final Creator CREATOR = new Creator() {
        public ImageObjectTemplate createFromParcel(Parcel in) {
            return new ImageObjectTemplate(in);
        }

        public ImageObjectTemplate[] newArray(int size) {
            return new ImageObjectTemplate[size];
        }
    };

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFlipVertical(boolean z) {
        this.flipVertical = z;
    }

    public void setImagePath(String str) {
        this.imagePath = str;
    }

    public void setLeft(int i) {
        this.left = i;
    }

    public void setLocked(boolean z) {
        this.locked = z;
    }

    public void setFlipHorizontal(boolean z) {
        this.flipHorizontal = z;
    }

    public void setRotation(int i) {
        this.rotation = i;
    }

    public void setWidth(int i) {
        this.width = i;
    }

    public void setScaleY(float f) {
        this.scaleY = f;
    }

    public void setScaleX(float f) {
        this.scaleX = f;
    }

    public void setVisible(boolean z) {
        this.visible = z;
    }

    public void setTop(int i) {
        this.top = i;
    }

    private int height;
    private int left;
    private int top;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private boolean locked;
    private int rotation;
    private float scaleX;
    private float scaleY;
    /**
     * Not written to the Parcel, so a copy rebuilt from one always starts with visible false.
     */
    private boolean visible;
    private String imagePath;
    private int width;

    public int describeContents() {
        return 0;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    public int getLeft() {
        return this.left;
    }

    public int getWidth() {
        return this.width;
    }

    public int getTop() {
        return this.top;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isFlipVertical() {
        return this.flipVertical;
    }

    public boolean isFlipHorizontal() {
        return this.flipHorizontal;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Leaves every field at its Java default: a null path, zero geometry and scale, and all flags
     * false.
     */
    public ImageObjectTemplate() {
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.imagePath);
        parcel.writeInt(this.left);
        parcel.writeInt(this.top);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeFloat(this.scaleX);
        parcel.writeFloat(this.scaleY);
        parcel.writeInt(this.rotation);
        // Flags are stored as ints, 1 for true and 0 for false, to match the == 1 checks on the
        // read side.
        parcel.writeInt(this.flipHorizontal ? 1 : 0);
        parcel.writeInt(this.flipVertical ? 1 : 0);
        parcel.writeInt(this.locked ? 1 : 0);
    }
}
