/*
 * Gson model of a post's attachments call, read along data, then subattachments, then its data
 * list of Datum_ entries that each give one image. A post that is not an album leaves
 * subattachments null, so every level has to be null-checked before going deeper.
 */
package com.welbetro.news.model.attachment;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The attachments of one post; an album's images are its sub-attachments.
 */
public class AttachmentResponse {

    @SerializedName("data")
    private List<Datum> data;

    public List<Datum> getData() {
        return data;
    }

    /**
     * A different type from com.welbetro.news.model.feed.Datum; it carries only the
     * sub-attachments of one attachment.
     */
    public static class Datum {

        @SerializedName("subattachments")
        private Subattachments subattachments;

        public Subattachments getSubattachments() {
            return subattachments;
        }
    }

    public static class Subattachments {

        @SerializedName("data")
        private List<Datum_> data;

        public List<Datum_> getData() {
            return data;
        }
    }
}
