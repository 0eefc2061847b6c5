/*
 * Gson model of the page request's cover.source, which is the cover image's address. getCover is
 * null when the response has no cover key.
 */
package com.welbetro.news.model.cover;

import com.google.gson.annotations.SerializedName;

/**
 * The page's cover field.
 */
public class CoverResponse {

    @SerializedName("cover")
    private Cover cover;

    public Cover getCover() {
        return cover;
    }

    public static class Cover {

        @SerializedName("source")
        private String source;

        public String getSource() {
            return source;
        }
    }
}
