package com.km.cutpaste.aiavatars.model;

/**
 * One cell of a pack's grid: a category header (no path) or one image of that category with its
 * index inside the category.
 */
public class AvatarItem {
    public final String category;
    public final String path;
    public final int index;
    public final boolean isHeader;

    public AvatarItem(String category) {
        this.category = category;
        this.path = null;
        this.index = -1;
        this.isHeader = true;
    }

    public AvatarItem(String category, String path, int index) {
        this.category = category;
        this.path = path;
        this.index = index;
        this.isHeader = false;
    }
}
