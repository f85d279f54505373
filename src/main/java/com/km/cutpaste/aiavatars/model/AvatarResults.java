package com.km.cutpaste.aiavatars.model;

import java.util.ArrayList;

/**
 * results.json of a downloaded pack (read with Gson): the categories, each naming its image files
 * relative to the pack folder.
 */
public class AvatarResults {
    public ArrayList<Category> categories = new ArrayList<>();

    public static class Category {
        public String name;
        public ArrayList<String> images = new ArrayList<>();
    }
}
