package com.k15t.confluence.congree.rest.model;

/**
 * The release level Congree gave a page for one profile, and when it was checked (epoch millis).
 */
public class JsonCongreeCheckedLevel {

    private String profileId;
    private double releaseLevel;
    private long timeChecked;

    public JsonCongreeCheckedLevel() {
    }

    public JsonCongreeCheckedLevel(String profileId, double releaseLevel, long timeChecked) {
        this.profileId = profileId;
        this.releaseLevel = releaseLevel;
        this.timeChecked = timeChecked;
    }

    public String getProfileId() {
        return profileId;
    }

    public double getReleaseLevel() {
        return releaseLevel;
    }

    public long getTimeChecked() {
        return timeChecked;
    }
}
