package com.mzelzoghbi.zgallery;

import android.app.Activity;
import android.content.Intent;

import com.mzelzoghbi.zgallery.entities.ZColor;

import java.util.ArrayList;

/**
 * Stand-in for the ZGallery library, which no registry here serves: show() opens ZGalleryActivity
 * on the images, with the title and colours set here.
 */
public class ZGallery {

    static final String IMAGES = "images";
    static final String TITLE = "title";
    static final String TITLE_COLOR = "title_color";
    static final String BACKGROUND_COLOR = "background_color";
    static final String TOOLBAR_COLOR_RES = "toolbar_color_res";

    private final Activity activity;
    private final Intent intent;

    private ZGallery(Activity activity, ArrayList<String> images) {
        this.activity = activity;
        intent = new Intent(activity, ZGalleryActivity.class).putStringArrayListExtra(IMAGES, images);
    }

    public static ZGallery with(Activity activity, ArrayList<String> images) {
        return new ZGallery(activity, images);
    }

    public ZGallery setToolbarTitleColor(ZColor color) {
        intent.putExtra(TITLE_COLOR, color.color);
        return this;
    }

    public ZGallery setGalleryBackgroundColor(ZColor color) {
        intent.putExtra(BACKGROUND_COLOR, color.color);
        return this;
    }

    public ZGallery setToolbarColorResId(int colorResId) {
        intent.putExtra(TOOLBAR_COLOR_RES, colorResId);
        return this;
    }

    public ZGallery setTitle(String title) {
        intent.putExtra(TITLE, title);
        return this;
    }

    public void show() {
        activity.startActivity(intent);
    }
}
