/*
 * Builds a modal progress box entirely in code: a non-cancelable dialog whose content is a
 * rounded, translucent dark vertical box with a progress bar above a text label. create() builds
 * it with the spinner style, and the setters return this so calls can be chained before show().
 * setStyle swaps the bar in place at index 0, so the label always stays below it. mMaxProgress
 * lives outside the bar, so a determinate bar created by a later setStyle call still takes the max
 * set earlier.
 */
package com.nordemex.ui.hud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFScreenUtils;

/**
 * Modal progress box: a spinner or a determinate bar above an optional label, built in code.
 */
public class ZFProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE
    }

    private Context mContext;
    private Dialog mDialog;
    private LinearLayout mLayout;
    private ProgressBar mProgressBar;
    private TextView mLabel;
    /**
     * Default 100; a determinate bar created later by setStyle reads this value, not the max of
     * the bar it replaces.
     */
    private int mMaxProgress = 100;

    private ZFProgressHUD(Context context) {
        mContext = context;
        int padding = ZFScreenUtils.convertDpToPx(context, 16);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xCC000000);
        background.setCornerRadius(ZFScreenUtils.convertDpToPx(context, 8));

        mLayout = new LinearLayout(context);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mLayout.setGravity(Gravity.CENTER);
        mLayout.setPadding(padding, padding, padding, padding);
        mLayout.setBackground(background);

        mLabel = new TextView(context);
        mLabel.setTextColor(Color.WHITE);
        mLabel.setGravity(Gravity.CENTER);
        mLabel.setPadding(0, padding / 2, 0, 0);
        mLabel.setVisibility(View.GONE);
        mLayout.addView(mLabel);

        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close the box; only dismiss() does.
        mDialog.setCancelable(false);
        mDialog.setContentView(mLayout);
        // Without a transparent window background, the dialog's own frame would show around the
        // rounded box.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Called only after the label has been added, so the spinner inserted at index 0 sits
        // above it.
        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static ZFProgressHUD create(Context context) {
        return new ZFProgressHUD(context);
    }

    /**
     * SPIN_INDETERMINATE shows a spinner; ANNULAR_DETERMINATE shows a bar filled by setProgress.
     */
    public ZFProgressHUD setStyle(Style style) {
        // Only one bar is in the layout at a time. Calling setStyle again, even with the same
        // style, creates a new bar, so progress shown so far starts over at 0.
        if (mProgressBar != null) {
            mLayout.removeView(mProgressBar);
        }
        if (style == Style.ANNULAR_DETERMINATE) {
            mProgressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleHorizontal);
            mProgressBar.setMax(mMaxProgress);
            // A horizontal bar is given a fixed width of 160 dp, converted to pixels, at index 0
            // above the label.
            mLayout.addView(mProgressBar, 0, new LinearLayout.LayoutParams(ZFScreenUtils.convertDpToPx(mContext, 160), LinearLayout.LayoutParams.WRAP_CONTENT));
        } else {
            mProgressBar = new ProgressBar(mContext);
            mProgressBar.setIndeterminate(true);
            mLayout.addView(mProgressBar, 0);
        }
        return this;
    }

    public ZFProgressHUD setLabel(String label) {
        mLabel.setText(label);
        // Hiding the label when it is null or empty also drops its top padding, so the box shrinks
        // to the bar alone.
        mLabel.setVisibility(ZFObjectUtils.isNullOrEmpty(label) ? View.GONE : View.VISIBLE);
        return this;
    }

    public ZFProgressHUD setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
        // The call acts on the current bar at once and is also kept for a determinate bar created
        // later.
        mProgressBar.setMax(maxProgress);
        return this;
    }

    public void setProgress(int progress) {
        // This changes only the current bar. A later setStyle call replaces the bar and loses this
        // value.
        mProgressBar.setProgress(progress);
    }

    public ZFProgressHUD show() {
        mDialog.show();
        return this;
    }

    /**
     * Does nothing when not showing. Dialog.dismiss hands itself to the dialog's thread, so a
     * worker may call this too.
     */
    public void dismiss() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
