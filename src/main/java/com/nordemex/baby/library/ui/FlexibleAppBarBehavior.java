/*
 * Stops an AppBarLayout from bouncing after a fling by taking control of its fling scroller. The
 * attribute constructor creates an OverScroller and writes it, by reflection, into the private
 * mScroller field two classes up, so onNestedPreScroll can abort a running fling. Non-touch nested
 * scrolling is also stopped on a new ACTION_DOWN and when the bar's offset is 0.
 */
package com.nordemex.baby.library.ui;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.lang.reflect.Field;

/**
 * 解决AppBarLayout折叠回弹现象
 * 1.继承Behavior
 * 2.反射取到parent的scroller
 */
public class FlexibleAppBarBehavior extends AppBarLayout.Behavior {
    private View mTarget;
    private OverScroller mScroller;

    /**
     * Leaves mScroller null, so only the stopNestedScroll handling applies.
     */
    public FlexibleAppBarBehavior() {

    }

    public FlexibleAppBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
        getParentScroller(context);
    }

    /**
     * Uses getClass(), so the lookup assumes this exact class; a reflection failure is swallowed,
     * leaving an OverScroller the superclass does not use.
     */
    private void getParentScroller(Context context) {
        if(mScroller!=null){
            return;
        }
        mScroller = new OverScroller(context);
        try {
            Class<?> parentClass = this.getClass().getSuperclass().getSuperclass();
            Field scrollerField = parentClass.getDeclaredField("mScroller");
            scrollerField.setAccessible(true);
            scrollerField.set(this, mScroller);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, AppBarLayout child, MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mTarget != null) {
            // ACTION_DOWN到来时停止非触摸（惯性）嵌套滚动
            ViewCompat.stopNestedScroll(mTarget, ViewCompat.TYPE_NON_TOUCH);
        }
        return super.onInterceptTouchEvent(parent, child, ev);
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, AppBarLayout child, View target, int dx, int dy, int[] consumed, int type) {
        // Remembered so a later ACTION_DOWN can stop this view's inertial scroll.
        mTarget = target;
        if (mScroller != null && mScroller.computeScrollOffset()) {
            // 如果处于scroller计算中，停止运算
            mScroller.abortAnimation();
        }
        if (type == ViewCompat.TYPE_NON_TOUCH && getTopAndBottomOffset() == 0) {
            ViewCompat.stopNestedScroll(target, type);
        }
        super.onNestedPreScroll(coordinatorLayout, child, target, dx, dy, consumed, type);
    }
}
