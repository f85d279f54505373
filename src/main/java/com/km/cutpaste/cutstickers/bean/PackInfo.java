package com.km.cutpaste.cutstickers.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The sticker-pack manifest written to contents.json: the packs made in the app, each with its
 * tray icon and sticker files (names relative to the pack's folder).
 */
public class PackInfo {

    @SerializedName("android_play_store_link")
    public String androidPlayStoreLink = "";

    @SerializedName("ios_app_store_link")
    public String iosAppStoreLink = "";

    @SerializedName("sticker_packs")
    public List<Pack> stickerPacks = new ArrayList<>();

    public static class Pack {
        @SerializedName("identifier")
        public String identifier;

        @SerializedName("name")
        public String name;

        @SerializedName("publisher")
        public String publisher;

        @SerializedName("tray_image_file")
        public String trayImageFile;

        @SerializedName("image_data_version")
        public String imageDataVersion = "1";

        @SerializedName("avoid_cache")
        public boolean avoidCache;

        @SerializedName("stickers")
        public List<Sticker> stickers = new ArrayList<>();
    }

    public static class Sticker {
        @SerializedName("image_file")
        public String imageFile;

        @SerializedName("emojis")
        public List<String> emojis = new ArrayList<>();

        public Sticker(String imageFile) {
            this.imageFile = imageFile;
        }
    }
}
