/*
 * The Builder collects the margins and the paint, and build() copies them into the decoration.
 * RecyclerView then calls getItemOffsets to reserve a gap under each row except the last, and
 * onDraw to paint one line centered in that gap. Both methods go through getLineSize and
 * isLastRow, so the reserved gap and the drawn line match in thickness and in which rows get one.
 */
package com.nordemex.baby.library.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a horizontal line with the given paint between rows (not after the last), inset by the
 * left and right margins. The line is the paint's stroke width thick, at least 1px.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private int mMarginLeft;
    private int mMarginRight;
    private Paint mPaint;

    private HorizontalDividerItemDecoration(Builder builder) {
        mMarginLeft = builder.mMarginLeft;
        mMarginRight = builder.mMarginRight;
        mPaint = builder.mPaint;
    }

    private int getLineSize() {
        // The stroke width is truncated, so 2.7 gives 2 px. A width of 0 or anything below 1 still
        // counts as 1 px.
        return Math.max(1, (int) mPaint.getStrokeWidth());
    }

    private boolean isLastRow(View view, RecyclerView parent) {
        // Uses the adapter position, not the child index, so the item that is last in the data is
        // found even while it is off screen.
        return parent.getChildAdapterPosition(view) == parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom edge gets space, so each line sits below its own row.
        outRect.set(0, 0, 0, isLastRow(view, parent) ? 0 : getLineSize());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The line spans the parent's padded content width, narrowed further by the builder
        // margins.
        int left = parent.getPaddingLeft() + mMarginLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - mMarginRight;
        // Half the thickness centers the stroke in the gap. A 4 px stroke under a row ending at
        // 100 is drawn at y=102, covering 100 to 104, which is exactly the reserved offset.
        float half = getLineSize() / 2f;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLastRow(child, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding translationY keeps the line attached to its row while items animate.
            float y = child.getBottom() + params.bottomMargin + child.getTranslationY() + half;
            c.drawLine(left, y, right, y, mPaint);
        }
    }

    public static class Builder {
        private int mMarginLeft;
        private int mMarginRight;
        private Paint mPaint;

        public Builder(Context context) {
        }

        public Builder margin(int left, int right) {
            mMarginLeft = left;
            mMarginRight = right;
            return this;
        }

        public Builder paint(Paint paint) {
            mPaint = paint;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }
}
