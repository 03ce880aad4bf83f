package com.pelvavik.criminalcase.api;

/**
 * A gift of the JSON array that Api.getGifts returns; Gson fills each field from its key.
 */
public class BlitzGift {

    private String img;
    private String rewarded;
    private String clicked;
    private String link;

    public String getImg() {
        return img;
    }

    public String getRewarded() {
        return rewarded;
    }

    public String getClicked() {
        return clicked;
    }

    public String getLink() {
        return link;
    }
}
