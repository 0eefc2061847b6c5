package com.mzelzoghbi.zgallery.entities;

import android.graphics.Color;

/**
 * Stand-in for the ZGallery library's colour choice (the library is not served here).
 */
public enum ZColor {
    WHITE(Color.WHITE);

    public final int color;

    ZColor(int color) {
        this.color = color;
    }
}
