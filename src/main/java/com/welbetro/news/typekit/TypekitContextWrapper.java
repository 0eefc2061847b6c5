package com.welbetro.news.typekit;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Wraps an activity's base context so that its views take the fonts set in Typekit.
 */
public class TypekitContextWrapper {

    public static ContextWrapper wrap(Context base) {
        return com.tsengvn.typekit.TypekitContextWrapper.wrap(base);
    }
}
