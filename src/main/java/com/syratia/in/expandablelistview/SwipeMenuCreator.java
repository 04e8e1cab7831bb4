/*
 * A single-method callback that is handed a SwipeMenu through create.
 */
package com.syratia.in.expandablelistview;

/**
 * Creator callback.
 *
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
