/*
 * Gson model of one post as the feed returns it. Some field names differ from their JSON keys
 * (fullPicture comes from full_picture), so a field can be renamed without effect, but changing a
 * @SerializedName value stops that key from being read. Every value is kept as text, created_time
 * included, and any key the post lacks stays null.
 */
package com.welbetro.news.model.feed;

import com.google.gson.annotations.SerializedName;

/**
 * One post of the page's feed, as the Graph API returns it.
 */
public class Datum {

    @SerializedName("id")
    private String id;
    @SerializedName("message")
    private String message;
    @SerializedName("full_picture")
    private String fullPicture;
    @SerializedName("created_time")
    private String createdTime;
    @SerializedName("permalink_url")
    private String permalink_url;

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getFullPicture() {
        return fullPicture;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getPermalink_url() {
        return permalink_url;
    }
}
