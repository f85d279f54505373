/*
 * Holds one background entry: a base url string and the LocalPhoto list that the category fragment
 * shows in its grid, joining url with each photo's fileName to download it, and makes the type
 * Parcelable.
 */
package com.km.cutpaste.gallerywithflicker.bean;

import android.os.Parcel;
import android.os.Parcelable;

import photo.LocalPhoto;

import java.util.ArrayList;

public class TopBackground implements Parcelable {

    public String url;
    public ArrayList<LocalPhoto> images;

    public TopBackground() {
    }

    public TopBackground(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }

    /**
     * Parcel rebuilds instances through the Parcel constructor, and newArray gives a null-filled
     * array of the requested size.
     */
    public static final Creator<TopBackground> CREATOR = new Creator<TopBackground>() {
        @Override
        public TopBackground createFromParcel(Parcel in) {
            return new TopBackground(in);
        }

        @Override
        public TopBackground[] newArray(int size) {
            return new TopBackground[size];
        }
    };
}
