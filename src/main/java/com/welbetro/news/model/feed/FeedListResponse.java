/*
 * Gson model of one feed page. paging.next holds the address of the following page, and a page
 * without it leaves getNext null, or getPaging null when the paging key is absent.
 */
package com.welbetro.news.model.feed;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the feed: its posts and the link to the next page.
 */
public class FeedListResponse {

    @SerializedName("data")
    private List<Datum> data;
    @SerializedName("paging")
    private Paging paging;

    public List<Datum> getData() {
        return data;
    }

    public Paging getPaging() {
        return paging;
    }

    public static class Paging {

        @SerializedName("next")
        private String next;

        public String getNext() {
            return next;
        }
    }
}
