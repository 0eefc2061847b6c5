/*
 * CoordinatorLayout behavior that accepts only vertical nested scrolls and creates its
 * LTitleBehaviorAnim for the child once, on the first scroll start.
 */
package com.welbetro.news.widget;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

public class LTitleBehavior extends CommonBehavior {
    public LTitleBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild, View target, int nestedScrollAxes) {
        if (isInit) {
            mCommonAnim = new LTitleBehaviorAnim(child);
            isInit = false;
        }
        // Returning false for horizontal-only scrolls means CoordinatorLayout sends this behavior
        // no further events for that gesture.
        return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }
}
