package com.syratia.in.expandablelistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu of one row, filled by the list's SwipeMenuExpandableCreator. Items are laid out left to right
 * in the order they are added; that order is the index given to onMenuItemClick.
 */
public class SwipeMenu {

    final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

    SwipeMenu() {
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }
}
