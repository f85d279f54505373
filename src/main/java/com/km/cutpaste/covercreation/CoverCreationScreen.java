package com.km.cutpaste.covercreation;

/**
 * Cover sizes of the social platforms, {width, height} in pixels, read by the cover template grid
 * (app.adapter.TemplateGridAdapter) for its free-collage tile. The cover creation screen itself is
 * not in the tree; only these sizes are.
 */
public final class CoverCreationScreen {
    public static final int[] FACEBOOK_COVER_SIZE = {820, 312};
    public static final int[] TWITTER_COVER_SIZE = {1500, 500};
    public static final int[] LINKEDIN_COVER_SIZE = {1584, 396};
    public static final int[] YOUTUBE_COVER_SIZE = {2560, 1440};

    private CoverCreationScreen() {
    }
}
