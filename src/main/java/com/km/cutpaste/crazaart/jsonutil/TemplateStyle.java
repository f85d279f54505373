/*
 * Holds one style entry of a template: an untyped list of entries, a type string, an index, a
 * count and a label. It carries them across a Parcel in the fixed order entries, type, index,
 * count, label, which both writeToParcel and the Parcel constructor keep.
 */
package com.km.cutpaste.crazaart.jsonutil;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class TemplateStyle implements Parcelable {
    public TemplateStyle(Parcel in) {
        // The list must exist before readList runs, because readList only appends. The class
        // loader is used for any Parcelable elements in the list.
        this.entries = new ArrayList();
        in.readList(this.entries, getClass().getClassLoader());
        this.type = in.readString();
        this.index = in.readInt();
        this.count = in.readInt();
        this.label = in.readString();
    }

    public static final Creator CREATOR = new Creator() {
        public TemplateStyle createFromParcel(Parcel in) {
            return new TemplateStyle(in);
        }

        public TemplateStyle[] newArray(int size) {
            return new TemplateStyle[size];
        }
    };

    private List<Object> entries;
    private int count;
    private String label;
    private String type;
    private int index;


    public int describeContents() {
        return 0;
    }


    public List<Object> getEntries() {
        return this.entries;
    }

    public int getCount() {
        return this.count;
    }


    public String getLabel() {
        return this.label;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Leaves entries null until setEntries is called.
     */
    public TemplateStyle() {
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeList(this.entries);
        parcel.writeString(this.type);
        parcel.writeInt(this.index);
        parcel.writeInt(this.count);
        parcel.writeString(this.label);
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later changes to that list show
     * through getEntries.
     */
    public void setEntries(List<Object> list) {
        this.entries = list;
    }

    public void setCount(int i) {
        this.count = i;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setType(String str) {
        this.type = str;
    }

    public void setIndex(int i) {
        this.index = i;
    }
}
