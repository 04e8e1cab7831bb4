package com.syratia.in.expandablelistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One item of a row's swipe menu: a cell of the given width in pixels, filled with the background and
 * showing the icon (a drawable resource id) in its middle. The cell's view is made in the item's context.
 */
public class SwipeMenuItem {

    final Context mContext;
    Drawable mBackground;
    int mWidth;
    int mIcon;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }
}
