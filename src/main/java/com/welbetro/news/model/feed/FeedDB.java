/*
 * Sugar ORM entity for one cached post. save writes the row, listAll reads the table back, and
 * Sugar uses the no-argument constructor to build each row it reads. Equality and hashing depend
 * only on feedId, so two saved copies of one post compare equal even though their Sugar ids
 * differ.
 */
package com.welbetro.news.model.feed;

import com.orm.SugarRecord;

/**
 * A stored post (Sugar ORM table FEED_DB). Two rows are equal when they hold the same post.
 */
public class FeedDB extends SugarRecord {

    private String feedId;
    private String message;
    private String fullPicture;
    private String createdTime;
    private String link;

    public FeedDB() {
    }

    public FeedDB(String feedId, String message, String fullPicture, String createdTime, String link) {
        this.feedId = feedId;
        this.message = message;
        this.fullPicture = fullPicture;
        this.createdTime = createdTime;
        this.link = link;
    }

    public String getFeedId() {
        return feedId;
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

    public String getLink() {
        return link;
    }

    /**
     * Rows are compared by feedId alone. When this row's feedId is null the result is false for
     * every argument, while hashCode returns 0 for it.
     */
    @Override
    public boolean equals(Object other) {
        return other instanceof FeedDB && feedId != null && feedId.equals(((FeedDB) other).feedId);
    }

    @Override
    public int hashCode() {
        return feedId == null ? 0 : feedId.hashCode();
    }
}
