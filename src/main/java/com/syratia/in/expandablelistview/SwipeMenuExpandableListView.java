package com.syratia.in.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView whose rows, where its BaseSwipeMenuExpandableListAdapter says they are swipable,
 * slide open under a sideways swipe to show the menu the SwipeMenuExpandableCreator built for them.
 * A swipe that ends more than half open leaves the row open, else it closes. One row is open at a time;
 * a touch anywhere but on the open menu closes it. A tap on a menu item calls the
 * OnMenuItemClickListenerForExpandable.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

    /** The setmMenuStickTo value for a menu on the rows' right edge (a leftward swipe opens a row). */
    public static final int STICK_TO_RIGHT = 1;

    private static final int TOUCH_NONE = 0;    // not decided yet
    private static final int TOUCH_SWIPE = 1;   // the finger moves a row sideways
    private static final int TOUCH_PASS = 2;    // not a swipe: the list and its rows handle it as usual
    private static final int TOUCH_IGNORE = 3;  // the touch closed the open row; the rest of it is dropped

    public interface OnMenuItemClickListenerForExpandable {
        /**
         * index is the item's place in the menu, in the order the creator added it; childPosition is -1
         * for a group row. Return false to close the row, true to leave it open.
         */
        boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
    }

    private final int mTouchSlop;
    private int mMenuStickTo = STICK_TO_RIGHT;
    SwipeMenuExpandableCreator mMenuCreator;
    private OnMenuItemClickListenerForExpandable mOnMenuItemClickListener;

    private int mTouchState;
    private float mDownX;
    private float mDownY;
    /** Packed position of the row under the finger when it went down. */
    private long mDownPosition = PACKED_POSITION_VALUE_NULL;
    /** How far that row was open when the swipe started. */
    private int mStartOffset;

    /**
     * The row that is open or being swiped, by packed position, and how far it is open. Kept here, not in
     * the row view, so that it outlives the views the adapter makes anew on every refresh.
     */
    private long mOpenPosition = PACKED_POSITION_VALUE_NULL;
    private int mOpenOffset;

    public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 1: the menu sits on the rows' right edge and a leftward swipe opens it; any other value: the left edge. */
    public void setmMenuStickTo(int menuStickTo) {
        mMenuStickTo = menuStickTo;
    }

    public void setMenuCreator(SwipeMenuExpandableCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        if (adapter instanceof BaseSwipeMenuExpandableListAdapter) {
            ((BaseSwipeMenuExpandableListAdapter) adapter).mList = this;
        }
        mOpenPosition = PACKED_POSITION_VALUE_NULL;
        mOpenOffset = 0;
        super.setAdapter(adapter);
    }

    boolean isMenuOnRight() {
        return mMenuStickTo == STICK_TO_RIGHT;
    }

    /** How far the row at this packed position is to be open when the adapter (re)makes it. */
    int getOffset(long packedPosition) {
        return packedPosition == mOpenPosition ? mOpenOffset : 0;
    }

    void closeMenu() {
        setOpen(PACKED_POSITION_VALUE_NULL, 0);
    }

    void onMenuItemClick(SwipeMenuLayout row, int index) {
        if (mOnMenuItemClickListener == null || !mOnMenuItemClickListener.onMenuItemClick(
                row.mGroupPosition, row.mChildPosition, row.mMenu, index)) {
            row.setOffset(0);
            closeMenu();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mTouchState = TOUCH_NONE;
            int position = pointToPosition((int) mDownX, (int) mDownY);
            View child = position == INVALID_POSITION ? null : getChildAt(position - getFirstVisiblePosition());
            SwipeMenuLayout row = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
            mDownPosition = row == null ? PACKED_POSITION_VALUE_NULL : row.mPackedPosition;
            if (mOpenPosition != PACKED_POSITION_VALUE_NULL
                    && (mDownPosition != mOpenPosition || !row.isOnMenu(mDownX))) {
                closeMenu();
                mTouchState = TOUCH_IGNORE;
                return true;
            }
        } else if (swipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (mTouchState == TOUCH_IGNORE) {
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mTouchState = TOUCH_NONE;
            }
            return true;
        }
        if (action != MotionEvent.ACTION_DOWN && swipe(ev)) {
            return true;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * Follows a sideways swipe of the row the finger went down on. Returns true while the list keeps the
     * touch for the swipe; from the move that starts it, the rows and the list's own handling get a cancel.
     */
    private boolean swipe(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_NONE) {
                    float dx = Math.abs(ev.getX() - mDownX);
                    float dy = Math.abs(ev.getY() - mDownY);
                    if (dx > mTouchSlop && dx > dy) {
                        SwipeMenuLayout row = findRow(mDownPosition);
                        if (row != null && row.mMenuWidth > 0) {
                            mTouchState = TOUCH_SWIPE;
                            mStartOffset = row.getOffset();
                            MotionEvent cancel = MotionEvent.obtain(ev);
                            cancel.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(cancel);
                            cancel.recycle();
                            if (getParent() != null) {
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        } else {
                            mTouchState = TOUCH_PASS;
                        }
                    } else if (dy > mTouchSlop) {
                        mTouchState = TOUCH_PASS;
                    }
                }
                if (mTouchState == TOUCH_SWIPE) {
                    SwipeMenuLayout row = findRow(mDownPosition);
                    if (row != null) {
                        float moved = isMenuOnRight() ? mDownX - ev.getX() : ev.getX() - mDownX;
                        setOpen(mDownPosition, Math.max(0, Math.min(row.mMenuWidth, mStartOffset + (int) moved)));
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_SWIPE) {
                    mTouchState = TOUCH_NONE;
                    SwipeMenuLayout row = findRow(mDownPosition);
                    int width = row == null ? 0 : row.mMenuWidth;
                    setOpen(mDownPosition, mOpenOffset * 2 > width ? width : 0);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Opens the row at this packed position by offset pixels (0 closes it); any other open row closes. */
    private void setOpen(long packedPosition, int offset) {
        if (packedPosition != mOpenPosition) {
            SwipeMenuLayout old = findRow(mOpenPosition);
            if (old != null) {
                old.setOffset(0);
            }
        }
        mOpenPosition = offset > 0 ? packedPosition : PACKED_POSITION_VALUE_NULL;
        mOpenOffset = offset > 0 ? offset : 0;
        SwipeMenuLayout row = findRow(packedPosition);
        if (row != null) {
            row.setOffset(mOpenOffset);
        }
    }

    /** The row view now showing this packed position, or null when it is not on screen. */
    private SwipeMenuLayout findRow(long packedPosition) {
        if (packedPosition == PACKED_POSITION_VALUE_NULL) {
            return null;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).mPackedPosition == packedPosition) {
                return (SwipeMenuLayout) child;
            }
        }
        return null;
    }
}
