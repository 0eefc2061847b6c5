/*
 * Gson model of one sub-attachment, read along the path media.image.src. The nested Media and
 * Image classes only mirror that JSON path, and any missing level comes back null.
 */
package com.welbetro.news.model.attachment;

import com.google.gson.annotations.SerializedName;

/**
 * One sub-attachment: its media's image.
 */
public class Datum_ {

    @SerializedName("media")
    private Media media;

    public Media getMedia() {
        return media;
    }

    public static class Media {

        @SerializedName("image")
        private Image image;

        public Image getImage() {
            return image;
        }
    }

    public static class Image {

        @SerializedName("src")
        private String src;

        public String getSrc() {
            return src;
        }
    }
}
