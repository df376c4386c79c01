/*
 * Draws one dot per page of the attached ViewPager, three radii apart and centred in the view. It
 * measures itself from the adapter's page count. OnPageChangeListener updates mCurrentPage when a
 * page is selected and redraws, so the filled dot follows the selection. setViewPager must be
 * given a non-null pager before any dots appear.
 */
package com.nordemex.ui.Indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, centred in a row; the current page's dot is filled, the others
 * are rings.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private int mCurrentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The radius is 3 dp, 9 px at density 3. The ring stroke is a third of that, 1 dp.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        mPaintStroke.setStyle(Paint.Style.STROKE);
        mPaintStroke.setStrokeWidth(mRadius / 3);
        mPaintStroke.setColor(0xFFCCCCCC);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFF358EFC);
    }

    public void setViewPager(ViewPager viewPager) {
        if (mViewPager != null) {
            // The previous pager is detached, so its page changes no longer move the dot.
            mViewPager.removeOnPageChangeListener(this);
        }
        mViewPager = viewPager;
        mViewPager.addOnPageChangeListener(this);
        mCurrentPage = viewPager.getCurrentItem();
        // A new pager can change the page count and so the measured width, hence a new layout as
        // well as a redraw.
        requestLayout();
        invalidate();
    }

    private int getCount() {
        // With no pager or no adapter there are no dots; the view is then only its padding plus 1
        // px wide.
        return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Dot centres are three radii apart, so count dots span (count - 1) * 3 + 2 radii.
        int count = getCount();
        // For example, 4 pages at radius 9 give (3 * 3 + 2) * 9 = 99 px. The +1 below offsets the
        // truncation in the int cast.
        float dots = count == 0 ? 0 : ((count - 1) * 3 + 2) * mRadius;
        int width = (int) (getPaddingLeft() + getPaddingRight() + dots + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float step = 3 * mRadius;
        // left is the first dot's centre, set on the full view width. For example, width 100, 4
        // dots and step 27 give (100 - 81) / 2 = 9.5.
        float left = (getWidth() - (count - 1) * step) / 2;
        // The vertical centre sits in the middle of the padded area.
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            // If mCurrentPage is outside 0..count-1, every dot is drawn as a ring.
            canvas.drawCircle(left + i * step, cy, mRadius, i == mCurrentPage ? mPaintFill : mPaintStroke);
        }
    }

    /**
     * Scroll offsets are ignored, so the filled dot jumps on selection instead of sliding.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        mCurrentPage = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
