/*
 * Plain holder for one app feature setting: a tag name and its string value, tied to a mobile app
 * id and its own row id, with no validation.
 */
package com.jaltalio.mobile.android.model;

public class AppFeatures {
    private int appFeaturesId;
    private int mfMobileAppId;
    private String tagName;
    /**
     * Kept as text. The location helper parses it as an integer and treats an empty string as
     * unset.
     */
    private String tagValue;

    public AppFeatures() {
    }

    public AppFeatures(int appFeaturesId, int mobileAppId, String tagName, String tagValue) {
        this.appFeaturesId = appFeaturesId;
        this.mfMobileAppId = mobileAppId;
        this.tagName = tagName;
        this.tagValue = tagValue;
    }

    public int getAppFeaturesId() {
        return appFeaturesId;
    }

    public void setAppFeaturesId(int appFeaturesId) {
        this.appFeaturesId = appFeaturesId;
    }

    public int getMfMobileAppId() {
        return mfMobileAppId;
    }

    public void setMfMobileAppId(int mobileAppId) {
        this.mfMobileAppId = mobileAppId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagValue() {
        return tagValue;
    }

    public void setTagValue(String tagValue) {
        this.tagValue = tagValue;
    }
}
