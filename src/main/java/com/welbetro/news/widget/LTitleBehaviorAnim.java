/*
 * Animates the given view through ViewPropertyAnimator over 300 ms. hide shifts the view up by its
 * height read at that moment, and show returns it to offset 0. A view that has not been laid out
 * yet has height 0, so hide leaves it where it is.
 */
package com.welbetro.news.widget;

import android.view.View;

/**
 * Slides a title bar up out of view and back down.
 */
public class LTitleBehaviorAnim {

    private static final int DURATION = 300;
    private final View mHead;

    public LTitleBehaviorAnim(View head) {
        mHead = head;
    }

    public void hide() {
        mHead.animate().translationY(-mHead.getHeight()).setDuration(DURATION).start();
    }

    public void show() {
        mHead.animate().translationY(0).setDuration(DURATION).start();
    }
}
