package com.syratia.in.expandablelistview;

/**
 * Creator callback for swipe menu.
 *
 */
public interface SwipeMenuExpandableCreator {

    /**
     * Group rows and child rows each get their own menu callback.
     */
    void createGroup(SwipeMenu menu);

    void createChild(SwipeMenu menu);
}
