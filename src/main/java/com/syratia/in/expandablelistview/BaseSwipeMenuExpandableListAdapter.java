package com.syratia.in.expandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * Adapter for SwipeMenuExpandableListView. A subclass makes each row's content view
 * (getGroupViewAndReUsable / getChildViewAndReUsable) and says which rows may be swiped open; this class
 * puts each content view in a row together with the menu that the list's creator builds for it.
 */
public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter {

    /** The list showing this adapter; set by SwipeMenuExpandableListView.setAdapter. */
    SwipeMenuExpandableListView mList;

    public abstract boolean isGroupSwipable(int groupPosition);

    public abstract boolean isChildSwipable(int groupPosition, int childPosition);

    public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
                                                               View convertView, ViewGroup parent);

    public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition,
                                                               boolean isLastChild, View convertView,
                                                               ViewGroup parent);

    /**
     * Tells the list the data changed. With true a row that is open (or being swiped) stays so across
     * the refresh; with false it is closed first.
     */
    public void notifyDataSetChanged(boolean keepMenuOpen) {
        if (!keepMenuOpen && mList != null) {
            mList.closeMenu();
        }
        super.notifyDataSetChanged();
    }

    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        SwipeMenuLayout old = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        ContentViewWrapper content = getGroupViewAndReUsable(groupPosition, isExpanded, reusableContent(old), parent);
        return bindRow(old, content, true, isGroupSwipable(groupPosition),
                ExpandableListView.getPackedPositionForGroup(groupPosition), groupPosition, -1);
    }

    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                                   ViewGroup parent) {
        SwipeMenuLayout old = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
        ContentViewWrapper content = getChildViewAndReUsable(groupPosition, childPosition, isLastChild,
                reusableContent(old), parent);
        return bindRow(old, content, false, isChildSwipable(groupPosition, childPosition),
                ExpandableListView.getPackedPositionForChild(groupPosition, childPosition), groupPosition,
                childPosition);
    }

    private static View reusableContent(SwipeMenuLayout old) {
        return old != null && old.mReUsable ? old.mContent : null;
    }

    /** Keeps the recycled row when it holds the same content and the same kind of menu, else makes a new one. */
    private SwipeMenuLayout bindRow(SwipeMenuLayout old, ContentViewWrapper content, boolean group,
                                    boolean swipable, long packedPosition, int groupPosition, int childPosition) {
        SwipeMenuLayout row = old;
        if (row == null || row.mContent != content.view || row.mGroup != group || row.mSwipable != swipable) {
            if (content.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) content.view.getParent()).removeView(content.view);
            }
            SwipeMenu menu = new SwipeMenu();
            if (swipable && mList.mMenuCreator != null) {
                if (group) {
                    mList.mMenuCreator.createGroup(menu);
                } else {
                    mList.mMenuCreator.createChild(menu);
                }
            }
            row = new SwipeMenuLayout(mList, content.view, menu, group, swipable);
        }
        row.mPackedPosition = packedPosition;
        row.mGroupPosition = groupPosition;
        row.mChildPosition = childPosition;
        row.mReUsable = content.reUsable;
        row.setOffset(mList.getOffset(packedPosition));
        return row;
    }
}
