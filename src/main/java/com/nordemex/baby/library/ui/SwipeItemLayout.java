package com.nordemex.baby.library.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * List row that slides its content aside to reveal a menu. The first child is the menu (its
 * buttons), kept at the right edge behind; the last child is the content, which slides left by up
 * to the menu's width. OnSwipeItemTouchListener drives the rows of a RecyclerView.
 */
public class SwipeItemLayout extends FrameLayout {

    public SwipeItemLayout(Context context) {
        super(context);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private View getMenu() {
        return getChildAt(0);
    }

    private View getContent() {
        return getChildAt(getChildCount() - 1);
    }

    private int getMenuWidth() {
        return getMenu().getWidth();
    }

    /**
     * How far the content is slid left, 0 when closed.
     */
    private int getOffset() {
        return (int) -getContent().getTranslationX();
    }

    private void setOffset(int offset) {
        offset = Math.max(0, Math.min(offset, getMenuWidth()));
        getContent().animate().cancel();
        getContent().setTranslationX(-offset);
        getMenu().setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
    }

    /**
     * Slides to fully open or closed.
     */
    private void settle(final boolean open) {
        getMenu().setVisibility(VISIBLE);
        getContent().animate().translationX(open ? -getMenuWidth() : 0).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The menu is hidden while closed, so it never shows around the content.
                getMenu().setVisibility(open ? VISIBLE : INVISIBLE);
            }
        }).start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View menu = getMenu();
        int menuRight = getWidth() - getPaddingRight();
        menu.layout(menuRight - menu.getMeasuredWidth(), menu.getTop(), menuRight, menu.getBottom());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOffset(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        // A recycled row comes back closed.
        setOffset(0);
        super.onDetachedFromWindow();
    }

    /**
     * Add to a RecyclerView whose rows are SwipeItemLayouts: a horizontal drag slides the touched
     * row, which then opens past half the menu width or closes. Touching another row, or the
     * content of the open row, closes the open row.
     */
    public static class OnSwipeItemTouchListener implements RecyclerView.OnItemTouchListener {
        private final int mTouchSlop;
        private SwipeItemLayout mTouched;
        private SwipeItemLayout mOpened;
        private float mDownX;
        private float mDownY;
        private int mDownOffset;
        private boolean mDragging;

        public OnSwipeItemTouchListener(Context context) {
            mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDragging = false;
                    mDownX = e.getX();
                    mDownY = e.getY();
                    View child = rv.findChildViewUnder(e.getX(), e.getY());
                    mTouched = child instanceof SwipeItemLayout ? (SwipeItemLayout) child : null;
                    mDownOffset = mTouched == null ? 0 : mTouched.getOffset();
                    if (mOpened != null && mOpened.getOffset() > 0) {
                        boolean onMenu = mTouched == mOpened
                                && e.getX() >= mOpened.getLeft() + mOpened.getContent().getRight() - mOpened.getOffset();
                        if (!onMenu) {
                            // The touch only closes the open row.
                            mOpened.settle(false);
                            mOpened = null;
                            mTouched = null;
                            return true;
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    float dx = e.getX() - mDownX;
                    float dy = e.getY() - mDownY;
                    if (mTouched != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                        mDragging = true;
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        return true;
                    }
                    break;
            }
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            if (!mDragging || mTouched == null) {
                return;
            }
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_MOVE:
                    mTouched.setOffset((int) (mDownOffset + mDownX - e.getX()));
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    boolean open = mTouched.getOffset() > mTouched.getMenuWidth() / 2;
                    mTouched.settle(open);
                    mOpened = open ? mTouched : null;
                    mDragging = false;
                    break;
            }
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }
    }
}
