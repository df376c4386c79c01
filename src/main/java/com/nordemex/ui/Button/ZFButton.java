/*
 * Button whose background and text colors switch by state. Each background is a GradientDrawable
 * (normal, pressed or focused, disabled) held in a StateListDrawable, and the text uses a
 * ColorStateList over the same state sets. setup reads the XML attributes once. Text colors fall
 * back to the inherited ones, and backgrounds fall back to transparent. The public setters then
 * change the same drawables or rebuild the color list. onMeasure reapplies the round flag so a
 * round button's radius follows its measured height.
 */
package com.nordemex.ui.Button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.v7.appcompat.R;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * 自定义通用的button，可进行各状态颜色切换。
 * 包括各状态背景颜色，字体颜色，边框半径设置。
 */
public class ZFButton extends AppCompatButton {
    /**
     * normal 状态颜色。
     */
    private int mNormalTextColor = 0;
    /**
     * pressed 状态颜色。
     */
    private int mPressedTextColor = 0;
    /**
     * 不可用 状态颜色。
     */
    private int mUnableTextColor = 0;
    /**
     * 边框圆角半径。
     */
    private float mRadius = 0;
    /**
     * 是否设置成圆角按钮。
     */
    private boolean mRound;
    /**
     * 通用背景色GradientDrawable对象。
     */
    private GradientDrawable mNormalBackground;
    /**
     * 按钮按下或焦点时背景色GradientDrawable对象。
     */
    private GradientDrawable mPressedBackground;
    /**
     * 不可用按钮背景色GradientDrawable对象。
     */
    private GradientDrawable mUnableBackground;
    /**
     * 通用背景色值。
     */
    private int mNormalBackgroundColor = 0;
    /**
     * 按下或焦点背景色值。
     */
    private int mPressedBackgroundColor = 0;
    /**
     * 不可用背景色值。
     */
    private int mUnableBackgroundColor = 0;
    // 各状态的背景。
    StateListDrawable mStateBackground;
    // 各状态字体的颜色。
    ColorStateList mTextColorStateList;

    // 按下、焦点、normal、不可用四种状态的标识符。
    private int[][] states;

    public ZFButton(Context context) {
        this(context, null);
    }

    public ZFButton(Context context, AttributeSet attrs) {
        // Defaults to the appcompat buttonStyle theme attribute, so the theme's button style
        // applies before the custom attributes.
        this(context, attrs, R.attr.buttonStyle);
    }

    public ZFButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // ⑴取得attr值
        setup(attrs);
    }

    /**
     * 取值构造ZFButton。
     */
    private void setup(AttributeSet attrs) {
        // states is shared by the background and the text ColorStateList, and setTextColor depends
        // on its index order: 0 pressed, 1 focused, 2 normal, 3 disabled.
        states = new int[4][];
        Drawable drawable = getBackground();
        // 取得默认按钮背景设置。默认会继承Button相应背景。
        if (null != drawable && drawable instanceof StateListDrawable) {
            // A StateListDrawable from the style is reused, so its existing entries come before
            // the ones added below and are matched first.
            mStateBackground = (StateListDrawable) drawable;
        } else {
            mStateBackground = new StateListDrawable();
        }

        // ⑵取得3种状态的背景。
        mNormalBackground = new GradientDrawable();
        mPressedBackground = new GradientDrawable();
        mUnableBackground = new GradientDrawable();
        // ⑶.pressed状态。
        states[0] = new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed};
        // 焦点状态。
        states[1] = new int[]{android.R.attr.state_enabled, android.R.attr.state_focused};
        // 不可用状态。
        states[3] = new int[]{-android.R.attr.state_enabled};
        // normal状态。
        states[2] = new int[]{android.R.attr.state_enabled};

        // Released by a.recycle at the end of setup, after every attribute has been read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, com.nordemex.core.R.styleable.UIButton);
        mTextColorStateList = getTextColors();

        // Fallbacks come from the inherited text colors looked up with these state sets, so an
        // attribute left out in XML keeps the style's color for that state.
        int normal = mTextColorStateList.getColorForState(states[2], getCurrentTextColor());
        int pressed = mTextColorStateList.getColorForState(states[0], getCurrentTextColor());
        int unable = mTextColorStateList.getColorForState(states[3], getCurrentTextColor());
        // 三种状态的字体颜色。
        mNormalTextColor = a.getColor(com.nordemex.core.R.styleable.UIButton_zf_textColorNormal, normal);
        mPressedTextColor = a.getColor(com.nordemex.core.R.styleable.UIButton_zf_textColorPressed, pressed);
        mUnableTextColor = a.getColor(com.nordemex.core.R.styleable.UIButton_zf_textColorUnable, unable);
        // 设置各状态字体颜色切换。
        setTextColor();

        // 三种状态的背景颜色。
        mNormalBackgroundColor = a.getColor(com.nordemex.core.R.styleable.UIButton_zf_backgroundColorNormal, 0);
        // Unset background colors default to 0, which is fully transparent.
        mPressedBackgroundColor = a.getColor(com.nordemex.core.R.styleable.UIButton_zf_backgroundColorPressed, 0);
        mUnableBackgroundColor = a.getColor(com.nordemex.core.R.styleable.UIButton_zf_backgroundColorUnable, 0);
        // 三种状态背景。
        mNormalBackground.setColor(mNormalBackgroundColor);
        mPressedBackground.setColor(mPressedBackgroundColor);
        mUnableBackground.setColor(mUnableBackgroundColor);
        // 半径设置。
        mRadius = a.getDimensionPixelSize(com.nordemex.core.R.styleable.UIButton_zf_radius, 0);

        // 是否圆角按钮。
        mRound = a.getBoolean(com.nordemex.core.R.styleable.UIButton_zf_round, false);
        // 三者同时设置。
        mNormalBackground.setCornerRadius(mRadius);
        // The radius from XML is applied here; when zf_round is true, onMeasure replaces it with
        // half the measured height.
        mPressedBackground.setCornerRadius(mRadius);
        mUnableBackground.setCornerRadius(mRadius);
        // StateListDrawable uses the first entry whose set matches. The normal set {enabled} also
        // matches an enabled view that is pressed or focused, so it is added last. Otherwise the
        // pressed background would never show.
        mStateBackground.addState(states[0], mPressedBackground);
        mStateBackground.addState(states[1], mPressedBackground);
        mStateBackground.addState(states[3], mUnableBackground);
        mStateBackground.addState(states[2], mNormalBackground);
        setBackgroundDrawable(mStateBackground);
        a.recycle();// 释放。
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Each measure pass calls setRound. For example, a measured height of 96 px gives a radius
        // of 48 px, making both ends semicircles.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 测量完毕，再处理一次圆角。确保高度有值了，从而让高度==直径。
        // 根据控件大小设置半径。
        setRound(mRound);
    }

    /**
     * 设置圆角半径。
     */
    public void setRadius(float radius) {
        mRadius = radius;
        // Only the three drawables created in setup get the radius, not any entries inherited with
        // a reused StateListDrawable.
        mNormalBackground.setCornerRadius(radius);
        mPressedBackground.setCornerRadius(mRadius);
        mUnableBackground.setCornerRadius(mRadius);
    }

    /**
     * 根据按钮高度设置圆角半径。
     */
    public void setRound(boolean round) {
        mRound = round;
        // Before the first measure pass, getMeasuredHeight is 0, so an early call sets radius 0
        // until onMeasure runs. Passing false only stores the flag and keeps the current radius.
        int height = getMeasuredHeight();
        if (mRound)
            setRadius(height / 2.0f);
    }

    /**
     * 设置圆角半径。左上、右上、右下、左下。
     */
    public void setRadius(float[] radius) {
        // GradientDrawable takes eight values, an x and a y radius per corner in the order given
        // above. mRadius is not updated, and when round is on, the next onMeasure sets a single
        // radius again.
        mNormalBackground.setCornerRadii(radius);
        mPressedBackground.setCornerRadii(radius);
        mUnableBackground.setCornerRadii(radius);
    }

    /**
     * 设置三种背景颜色。
     */
    public void setStateBackgroundColor(@ColorInt int normal, @ColorInt int pressed, @ColorInt int unable) {
        // Colors are set on the existing drawables, so the state list uses them without the
        // background being rebuilt.
        mNormalBackgroundColor = normal;
        mPressedBackgroundColor = pressed;
        mUnableBackgroundColor = unable;
        mNormalBackground.setColor(mNormalBackgroundColor);
        mPressedBackground.setColor(mPressedBackgroundColor);
        mUnableBackground.setColor(mUnableBackgroundColor);
    }

    /**
     * 设置normal背景颜色。
     */
    public void setNormalBackgroundColor(@ColorInt int color) {
        mNormalBackgroundColor = color;
        mNormalBackground.setColor(mNormalBackgroundColor);
    }

    /**
     * 设置pressed背景颜色。
     */
    public void setPressedBackgroundColor(@ColorInt int color) {
        mPressedBackgroundColor = color;
        mPressedBackground.setColor(mPressedBackgroundColor);
    }

    /**
     * 设置unable背景颜色。
     */
    public void setUnableBackgroundColor(@ColorInt int color) {
        mUnableBackgroundColor = color;
        mUnableBackground.setColor(mUnableBackgroundColor);
    }

    /**
     * 把各状态字体颜色设置到控件上。
     */
    private void setTextColor() {
        // 设置字体颜色切换。
        int[] pic = new int[4];
        // pic mirrors states index for index, so pressed and focused both use the pressed color.
        // The disabled set at index 3 still matches, because {enabled} at index 2 fails for a view
        // without state_enabled.
        pic[0] = mPressedTextColor;
        pic[1] = mPressedTextColor;
        pic[2] = mNormalTextColor;
        pic[3] = mUnableTextColor;
        // A new ColorStateList is built on every call from the three current fields, so each
        // single-color setter keeps the other two colors.
        mTextColorStateList = new ColorStateList(states, pic);
        setTextColor(mTextColorStateList);// 設置到控制項上。
    }

    /**
     * 设置三种状态字体颜色。
     * normal <==> 正常状态
     * pressed <==> 点击状态、焦点状态
     */
    public void setStateTextColor(@ColorInt int normal, @ColorInt int pressed, @ColorInt int unable) {
        mNormalTextColor = normal;
        mPressedTextColor = pressed;
        mUnableTextColor = unable;
        setTextColor();
    }

    /**
     * 设置normal字体颜色。
     */
    public void setNormalTextColor(@ColorInt int color) {
        mNormalTextColor = color;
        setTextColor();
    }

    /**
     * 设置pressed字体颜色。
     */
    public void setPressedTextColor(@ColorInt int color) {
        mPressedTextColor = color;
        setTextColor();
    }

    /**
     * 设置unable字体颜色。
     */
    public void setUnableTextColor(@ColorInt int color) {
        mUnableTextColor = color;
        setTextColor();
    }
}
