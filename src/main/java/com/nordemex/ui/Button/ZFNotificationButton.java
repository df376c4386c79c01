/*
 * Button that paints a rounded badge with a count over its top-right corner after normal drawing.
 * The count, limits, colors and text size come from XML attributes or setters. The badge is hidden
 * below minNumber, and above maxNumber it shows maxNumber followed by "+". The badge rectangle is
 * measured from the text bounds on first draw and cached in rectF until the count or text size
 * changes.
 */
package com.nordemex.ui.Button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Build;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.nordemex.core.R;
import com.nordemex.core.utils.ZFScreenUtils;

/**
 * 通知按钮，支持右上标注小红点显示未读消息个数。
 */

public class ZFNotificationButton extends AppCompatButton {

    private int badgeTextColor = Color.WHITE;
    private int badgeBackgroundColor = Color.RED;
    private int maxNumber = 99;
    private int minNumber = 1;
    private int badgeNumber;
    private RectF rectF;
    private Paint paint;
    private float badgeTextSize;

    public ZFNotificationButton(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        // This constructor reads no attributes, and its text size is 12 dp converted to pixels.
        this.badgeTextSize = ZFScreenUtils.convertDpToPx(context, 12.0f);
    }

    public ZFNotificationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initProperty(context, attrs);
    }

    public ZFNotificationButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initProperty(context, attrs);
    }


    public float getBadgeNumber() {
        return badgeNumber;
    }

    public void setBadgeNumber(int badgeNumber) {
        if (badgeNumber != this.badgeNumber) {
            // The cached badge rect depends on the text width, so it is rebuilt when the number
            // or the text size changes. Other setters do not clear it.
            this.rectF = null;
        }
        this.badgeNumber = badgeNumber;
        invalidate();
    }

    public float getBadgeTextSize() {
        return this.badgeTextSize;
    }

    public void setBadgeTextSize(int badgeTextSize) {
        this.badgeTextSize = badgeTextSize;
        this.rectF = null;
        invalidate();
    }

    public int getBadgeTextColor() {
        return badgeTextColor;
    }

    public void setBadgeTextColor(int badgeTextColor) {
        this.badgeTextColor = badgeTextColor;
    }

    public int getBadgeBackgroundColor() {
        return badgeBackgroundColor;
    }

    public void setBadgeBackgroundColor(int badgeBackgroundColor) {
        this.badgeBackgroundColor = badgeBackgroundColor;
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public int getMinNumber() {
        return minNumber;
    }

    public void setMinNumber(int minNumber) {
        this.minNumber = minNumber;
    }

    private void initProperty(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.UINotificationButton);
        // When the attribute is absent, the fallback 12 is used directly as a pixel size.
        this.badgeTextSize = a.getDimensionPixelSize(R.styleable.UINotificationButton_zf_badgeTextSize, 12);
        this.badgeBackgroundColor = a.getColor(R.styleable.UINotificationButton_zf_badgeBackgroundColor, Color.RED);
        this.badgeTextColor = a.getColor(R.styleable.UINotificationButton_zf_badgeTextColor, Color.WHITE);
        this.badgeNumber = a.getInt(R.styleable.UINotificationButton_zf_badgeNumber, 0);
        this.minNumber = a.getInt(R.styleable.UINotificationButton_zf_badgeMinNumber, 1);
        this.maxNumber = a.getInt(R.styleable.UINotificationButton_zf_badgeMaxNumber, 99);
        paint = new Paint();
        paint.setAntiAlias(true);
        a.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        // The badge is drawn after super.draw, so it sits above the button's background and label.
        super.draw(canvas);
        drawRedCircle(canvas);
    }

    private void drawRedCircle(Canvas canvas) {
        // With the default minimum of 1, a count of 0 or below draws no badge.
        if (this.badgeNumber < minNumber) {
            return;
        }

        paint.setTextSize(badgeTextSize);
        paint.setTextAlign(Paint.Align.CENTER);
        // With maxNumber 99, a count of 150 shows "99+" and a count of 42 shows "42".
        String text = String.valueOf(Math.min(badgeNumber, maxNumber)) + ((this.badgeNumber > this.maxNumber) ? "+" : "");

        if (rectF == null) {
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            float horizontalPadding = 20;
            float verticalPadding = 10;
            // The badge is the text bounds plus 20 px on each side and 10 px above and below. For
            // example, text of 30x20 px gives w 70 and h 40, so rectF spans getWidth()-45 to
            // getWidth()+25 across and 0 to 40 down.
            float w =  rect.width() + horizontalPadding * 2;
            float h =  rect.height() + verticalPadding * 2;
            // 中心点位于右上角：水平方向左移10，垂直方向下移20
            rectF = new RectF(getWidth() - w / 2.0f - verticalPadding, -h / 2.0f+horizontalPadding, getWidth() + w / 2.0f - verticalPadding, h / 2.0f+horizontalPadding);
        }

        // The clip is widened by half the badge size so the part outside the view's bounds is not
        // cut off. From API 28 a clip can only shrink, so there it stays as the parent set it.
        Rect bounds = new Rect();
        canvas.getClipBounds(bounds);
        bounds.inset(-(int) rectF.width() / 2, -(int) rectF.height() / 2);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P)
            canvas.clipRect(bounds, Region.Op.REPLACE);

        paint.setColor(badgeBackgroundColor);
        // The corner radii equal the full height, larger than half of it, so the short ends come
        // out fully rounded.
        canvas.drawRoundRect(rectF, rectF.height(), rectF.height(), paint);

        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // Font metrics top is negative and bottom is positive, so subtracting their sum from rectF
        // top plus bottom and halving centers the glyph box vertically. The text is then drawn 2
        // px higher.
        int baseline = (int) ((rectF.bottom + rectF.top - fontMetricsInt.bottom - fontMetricsInt.top) / 2.f);
        paint.setColor(badgeTextColor);
        // With CENTER alignment set above, x is the horizontal middle of the badge.
        canvas.drawText(text, rectF.left + rectF.width() / 2.0f, baseline-2, paint);
    }
}
