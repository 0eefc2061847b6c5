package com.welbetro.news.widget;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The theme's divider line between the rows of a vertical list.
 */
public class DemoItemDecoration extends DividerItemDecoration {

    public DemoItemDecoration(Context context) {
        super(context, VERTICAL);
    }
}
