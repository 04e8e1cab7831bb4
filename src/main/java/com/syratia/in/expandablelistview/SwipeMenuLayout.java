package com.syratia.in.expandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The row view SwipeMenuExpandableListView shows: the adapter's content view across the whole row, and
 * beside it, just outside the row's edge, the row's menu (one cell per SwipeMenuItem). The row opens by
 * scrolling its children sideways, which pulls the menu in over the row's edge.
 */
class SwipeMenuLayout extends ViewGroup {

    final SwipeMenuExpandableListView mList;
    final View mContent;
    final SwipeMenu mMenu;
    final boolean mGroup;
    final boolean mSwipable;
    final int mMenuWidth;
    private final LinearLayout mMenuView;

    /** Set on every bind: where the row is in the list and whether its content may be reused. */
    long mPackedPosition;
    int mGroupPosition;
    int mChildPosition;
    boolean mReUsable;

    SwipeMenuLayout(SwipeMenuExpandableListView list, View content, SwipeMenu menu, boolean group,
                    boolean swipable) {
        super(list.getContext());
        mList = list;
        mContent = content;
        mMenu = menu;
        mGroup = group;
        mSwipable = swipable;
        if (content.getLayoutParams() == null) {
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        } else {
            addView(content);
        }
        mMenuView = new LinearLayout(getContext());
        mMenuView.setOrientation(LinearLayout.HORIZONTAL);
        int width = 0;
        for (int i = 0; i < menu.mItems.size(); i++) {
            SwipeMenuItem item = menu.mItems.get(i);
            ImageView itemView = new ImageView(item.mContext);
            itemView.setBackground(item.mBackground);
            if (item.mIcon != 0) {
                itemView.setImageResource(item.mIcon);
            }
            itemView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            final int index = i;
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mList.onMenuItemClick(SwipeMenuLayout.this, index);
                }
            });
            mMenuView.addView(itemView, new LinearLayout.LayoutParams(item.mWidth, LayoutParams.MATCH_PARENT));
            width += item.mWidth;
        }
        mMenuWidth = width;
        addView(mMenuView);
    }

    /** How far the row is open, 0 (closed) to mMenuWidth (open). */
    int getOffset() {
        return Math.abs(getScrollX());
    }

    void setOffset(int offset) {
        scrollTo(mList.isMenuOnRight() ? offset : -offset, 0);
    }

    /** Whether x (in the list's coordinates) falls on the part of the menu that shows. */
    boolean isOnMenu(float x) {
        float local = x - getLeft();
        int offset = getOffset();
        return offset > 0 && (mList.isMenuOnRight() ? local >= getWidth() - offset : local < offset);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChild(mContent, widthMeasureSpec, heightMeasureSpec);
        int height = mContent.getMeasuredHeight();
        setMeasuredDimension(resolveSize(mContent.getMeasuredWidth(), widthMeasureSpec), height);
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        mContent.layout(0, 0, width, height);
        if (mList.isMenuOnRight()) {
            mMenuView.layout(width, 0, width + mMenuWidth, height);
        } else {
            mMenuView.layout(-mMenuWidth, 0, 0, height);
        }
    }
}
