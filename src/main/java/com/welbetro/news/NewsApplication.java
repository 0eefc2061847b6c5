/*
 * Initialises Sugar ORM and FastSave in onCreate, before any activity starts, so FeedDB queries
 * and FastSave.getInstance work from the first screen on.
 */
package com.welbetro.news;

import android.app.Application;

import com.orm.SugarContext;
import com.welbetro.news.util.FastSave;

/**
 * Starts the stores the screens use: Sugar ORM for the feed rows and FastSave for the settings.
 */
public class NewsApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SugarContext.init(this);
        FastSave.init(this);
    }
}
