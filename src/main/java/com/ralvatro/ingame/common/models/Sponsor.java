/*
 * Plain holder for a sponsor's id, image URL and int color, set and read through getters and
 * setters with no checks or conversion and no persistence or serialization annotations.
 */
package com.ralvatro.ingame.common.models;

public class Sponsor {
    private int color;
    private String imageUrl;
    private String sponsorId;

    public int getColor() {
        return this.color;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getSponsorId() {
        return this.sponsorId;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setSponsorId(String sponsorId) {
        this.sponsorId = sponsorId;
    }
}
