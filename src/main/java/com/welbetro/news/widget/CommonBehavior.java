/*
 * Acts on nested pre-scroll events. A downward scroll (dy > 0) hides the view once and an upward
 * one shows it once, while isHidden keeps repeated events in the same direction from restarting
 * the animation. mCommonAnim must be set before the first pre-scroll arrives, or the call throws
 * NullPointerException.
 */
package com.welbetro.news.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * Hides its view while a list scrolls down and shows it again when the list scrolls up. A subclass
 * builds mCommonAnim when the first nested scroll starts.
 */
public class CommonBehavior extends CoordinatorLayout.Behavior<View> {

    protected boolean isInit = true;
    protected LTitleBehaviorAnim mCommonAnim;
    private boolean isHidden = false;

    public CommonBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull View child,
                                  @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // dy is the distance the target is about to scroll, and 0 changes nothing. For example, dy
        // 40 while the bar is shown calls hide, a further dy 40 does nothing, and then dy -40
        // calls show. dx is ignored and consumed is left untouched, so the list still scrolls the
        // full distance.
        if (dy > 0 && !isHidden) {
            mCommonAnim.hide();
            isHidden = true;
        } else if (dy < 0 && isHidden) {
            mCommonAnim.show();
            isHidden = false;
        }
    }
}
