package com.syratia.in.expandablelistview;

import android.view.View;

/**
 * A row's content view as BaseSwipeMenuExpandableListAdapter's subclass makes it. reUsable says whether
 * that view may be handed back as convertView when its row is recycled; when false the subclass gets
 * null and makes a new view.
 */
public class ContentViewWrapper {

    final View view;
    final boolean reUsable;

    public ContentViewWrapper(View view, boolean reUsable) {
        this.view = view;
        this.reUsable = reUsable;
    }
}
