/*
 * Serializable bundle of configuration values: display, country and tier strings, boolean
 * switches, integer counters, purchase and upgrade identifiers, ad lists and a FaceItem list. It
 * holds only getters, setters and a debug string. Values are stored exactly as given, with no
 * checks, and unset fields keep Java's defaults of 0, false and null. The faceCopy counters and
 * endAdList can be set but have no getters here.
 */
package app.config;

import app.model.FaceItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ConfigData implements Serializable {

    private String displayName;
    private String unsplash;
    private String country;
    private String tier;
    private boolean aicut;
    /**
     * Counters such as aicutLeft are plain ints, so a negative or zero value passed to a setter is
     * stored unchanged.
     */
    private int aicutLeft;
    private int upgrade;
    private int upgradeForced;
    private boolean watermark;
    private boolean rating;
    private boolean forceProspect;
    private String ratingStyle;
    private String sceneMaker;
    private int aicutTotalRealFree;
    private int aicutVideoFree;
    private String peoplesearchText;
    private int searchTotal;

    /**
     * These five faceCopy values are written by their setters, and toString is the only reader in
     * this class.
     */
    private int faceCopy;
    private int faceCopyRealFree;
    private int faceCopyVideoFree;
    private int faceCopyRealFreeCount;
    private int faceCopyCount;

    private String iap;
    /**
     * The list setters store the caller's list reference, not a copy, and getAds and
     * getPopularFaceList return that same reference, so changes made through either side are
     * visible to both.
     */
    private ArrayList<AdInfo> ads;
    private ArrayList<CrossPromotionAd> endAdList;
    /**
     * popularFaceBase has neither getter nor setter in this class; it appears only in toString.
     */
    private String popularFaceBase;
    private ArrayList<FaceItem> popularFaceList;

    private boolean forceAicutUpdate;
    private String upgradeSku;

    public void setAicutTotalRealFree(int aicutTotalRealFree) {
        this.aicutTotalRealFree = aicutTotalRealFree;
    }

    public void setAicutVideoFree(int aicutVideoFree) {
        this.aicutVideoFree = aicutVideoFree;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setEndAdList(ArrayList<CrossPromotionAd> endAdList) {
        this.endAdList = endAdList;
    }

    public void setFaceCopy(int faceCopy) {
        this.faceCopy = faceCopy;
    }

    public void setFaceCopyCount(int faceCopyCount) {
        this.faceCopyCount = faceCopyCount;
    }

    public void setFaceCopyRealFree(int faceCopyRealFree) {
        this.faceCopyRealFree = faceCopyRealFree;
    }

    public void setFaceCopyRealFreeCount(int faceCopyRealFreeCount) {
        this.faceCopyRealFreeCount = faceCopyRealFreeCount;
    }

    public void setFaceCopyVideoFree(int faceCopyVideoFree) {
        this.faceCopyVideoFree = faceCopyVideoFree;
    }

    public void setForceProspect(boolean forceProspect) {
        this.forceProspect = forceProspect;
    }

    public void setForceAicutUpdate(boolean forceAicutUpdate) {
        this.forceAicutUpdate = forceAicutUpdate;
    }

    public void setIap(String iap) {
        this.iap = iap;
    }

    /**
     * The peopleSearch accessors read and write the field peoplesearchText, so their names differ
     * from the field name.
     */
    public void setPeopleSearch(String peopleSearch) {
        this.peoplesearchText = peopleSearch;
    }

    public void setPopularFaceList(ArrayList<FaceItem> popularFaceList) {
        this.popularFaceList = popularFaceList;
    }

    public void setRating(boolean rating) {
        this.rating = rating;
    }

    public void setRatingStyle(String ratingStyle) {
        this.ratingStyle = ratingStyle;
    }

    public void setSceneMaker(String sceneMaker) {
        this.sceneMaker = sceneMaker;
    }

    public void setSearchTotal(int searchTotal) {
        this.searchTotal = searchTotal;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setUnsplash(String unsplash) {
        this.unsplash = unsplash;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    public void setUpgradeForced(int upgradeForced) {
        this.upgradeForced = upgradeForced;
    }

    public void setUpgradeSku(String upgradeSku) {
        this.upgradeSku = upgradeSku;
    }

    public void setWatermark(boolean watermark) {
        this.watermark = watermark;
    }

    public String getDisplayName() {
        return displayName;
    }

    public ArrayList<AdInfo> getAds() {
        return ads;
    }

    public int getAicutLeft() {
        return aicutLeft;
    }

    public int getAicutTotalRealFree() {
        return aicutTotalRealFree;
    }

    public int getAicutVideoFree() {
        return aicutVideoFree;
    }

    public String getCountry() {
        return country;
    }

    public String getIap() {
        return iap;
    }

    public String getPeopleSearch() {
        return peoplesearchText;
    }

    public ArrayList<FaceItem> getPopularFaceList() {
        return popularFaceList;
    }

    public String getRatingStyle() {
        return ratingStyle;
    }

    public String getSceneMaker() {
        return sceneMaker;
    }

    public int getSearchTotal() {
        return searchTotal;
    }

    public String getTier() {
        return tier;
    }

    public String getUnsplash() {
        return unsplash;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public int getUpgradeForced() {
        return upgradeForced;
    }

    public String getUpgradeSku() {
        return upgradeSku;
    }

    public boolean isAicut() {
        return aicut;
    }

    public boolean isForceProspect() {
        return forceProspect;
    }

    public boolean isForceAicutUpdate() {
        return forceAicutUpdate;
    }

    public boolean isRating() {
        return rating;
    }

    public boolean isWatermark() {
        return watermark;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setAds(ArrayList<AdInfo> ads) {
        this.ads = ads;
    }

    public void setAicut(boolean aicut) {
        this.aicut = aicut;
    }

    public void setAicutLeft(int aicutLeft) {
        this.aicutLeft = aicutLeft;
    }

    @Override
    public String toString() {
        // The output starts with the label RenneroData rather than the class name, leaves out
        // displayName, and writes most keys in lowercase. Lists print through their elements'
        // toString, which CrossPromotionAd overrides and AdInfo doesn't.
        return "RenneroData{" +
                "unsplash='" + unsplash + '\'' +
                ", country='" + country + '\'' +
                ", tier='" + tier + '\'' +
                ", aicut=" + aicut +
                ", aicutleft=" + aicutLeft +
                ", upgrade=" + upgrade +
                ", upgradeforced=" + upgradeForced +
                ", watermark=" + watermark +
                ", rating=" + rating +
                ", forceProspect=" + forceProspect +
                ", ratingstyle='" + ratingStyle + '\'' +
                ", scenemaker='" + sceneMaker + '\'' +
                ", aicuttotalrealfree=" + aicutTotalRealFree +
                ", aicutvideofree=" + aicutVideoFree +
                ", peoplesearch='" + peoplesearchText + '\'' +
                ", searchtotal=" + searchTotal +
                ", facecopy=" + faceCopy +
                ", facecopyrealfree=" + faceCopyRealFree +
                ", facecopyvideofree=" + faceCopyVideoFree +
                ", facecopyrealfreecount=" + faceCopyRealFreeCount +
                ", facecopycount=" + faceCopyCount +
                ", iap='" + iap + '\'' +
                ", ads=" + ads +
                ", endAdList=" + endAdList +
                ", popularFaceBase='" + popularFaceBase + '\'' +
                ", popularFaceList=" + popularFaceList +
                ", forceaicutupdate=" + forceAicutUpdate +
                ", upgradesku='" + upgradeSku + '\'' +
                '}';
    }
}
