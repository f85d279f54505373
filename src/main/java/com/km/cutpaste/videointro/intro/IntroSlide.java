/*
 * Holds the data for one intro page; IntroPagerAdapter reads it through the getters when it builds
 * that page's fragment.
 */
package com.km.cutpaste.videointro.intro;

/** One page of the intro: a picture, a title, a description and an optional second line. */
public class IntroSlide {

    /**
     * 0 until it is set; the page passes this value straight to ImageView.setImageResource.
     */
    private int imageResource;
    private String title;
    private String description;
    /**
     * May stay null; the page leaves out any text line that is null or empty.
     */
    private String subDescription;

    public int getImageResource() {
        return imageResource;
    }

    public void setImageResource(int imageResource) {
        this.imageResource = imageResource;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSubDescription() {
        return subDescription;
    }

    public void setSubDescription(String subDescription) {
        this.subDescription = subDescription;
    }
}
