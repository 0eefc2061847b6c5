package com.welbetro.news.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A round image view, as de.hdodenhof's CircleImageView draws it.
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
