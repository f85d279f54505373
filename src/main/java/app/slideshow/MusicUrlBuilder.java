/*
 * Builds a music download URL by stripping .mp3 from the name and appending a variant suffix
 * chosen by duration.
 */
package app.slideshow;

import android.util.Log;

public class MusicUrlBuilder {

    public static String baseUrl = "https://cdn3.mediastudio.example/slideshow/music/";

    public static String buildUrl(String fileName, long duration) {

        Log.e("RV",""+duration);

        fileName = fileName.replace(".mp3", "");

        // Up to 10000 picks _1, up to 20000 picks _2, up to 30000 picks _3, and anything above
        // picks _5, so "beat.mp3" with 15000 gives baseUrl + "beat_2.mp3".
        if (duration <= 10000) {
            fileName = fileName + "_1.mp3";
            return baseUrl + fileName;
        } else if ((duration >= 10000 && duration <= 20000)) {
            fileName = fileName + "_2.mp3";
            return baseUrl + fileName;
        } else if (duration >= 20000 && duration <= 30000) {
            fileName = fileName + "_3.mp3";
            return baseUrl + fileName;
        } else {
            fileName = baseUrl + fileName + "_5.mp3";
        }

        Log.e("RV",""+fileName);


        return fileName;
    }
}
