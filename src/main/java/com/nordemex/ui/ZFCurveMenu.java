/*
 * Draws a red ring arc, a green center circle and bitmaps from a list, and animates the arc from 0
 * to 180 degrees after a touch inside the circle. The touch starts a background thread that steps
 * nowAngle and posts invalidate() through a Handler. onDraw then reads nowAngle to size the arc
 * and to pick how many list entries to draw. Rect and center are recomputed on every draw, so the
 * touch test uses the center of the last frame.
 */
package com.nordemex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nordemex.core.utils.ZFDrawUtils;
import com.nordemex.core.utils.ZFScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class ZFCurveMenu extends View {

    private List<Drawable> listMenu;
    private final Paint paint = new Paint();
    private float ringWidth;
    private float circleWidth;
    RectF rect;
    private PointF centerPoint;
    /**
     * Created in the field initializer, so it is bound to the thread that constructs the view, and
     * posted invalidate() calls run there.
     */
    private Handler handler = new Handler();

    /**
     * In Android angles, -180 is the 9 o'clock position and sweeps run clockwise, so a full 180
     * sweep covers the upper half of the ring.
     */
    private float startAngle = -180f;
    private float sweepAngle = 180f;
    private float nowAngle = 0f;
    private int times = 5000; // 5秒
    OnTouchListener touchListener = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    float x = event.getX();
                    float y = event.getY();
                    PointF nowPointF = new PointF(x, y);
                    double dis = ZFDrawUtils.betweenDistance(centerPoint, nowPointF);
                    // circleWidth is the radius of the drawn center circle, so only touches inside
                    // it start the animation.
                    if (dis <= circleWidth) {
                        // 点击在中心圆内，开始动画
                        new Thread(new CircleThread()).start();
                    }
                    break;
            }
            // Returning false leaves the event for the view's other handling.
            return false;
        }
    };

    public ZFCurveMenu(Context context) {
        super(context);
        initUI(context, null);
    }

    public ZFCurveMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context, attrs);
    }

    private void initUI(Context context, AttributeSet attrs) {
        this.setOnTouchListener(touchListener);
        rect = new RectF();
        centerPoint = new PointF();
        ringWidth = ZFScreenUtils.convertDpToPx(this.getContext(), 20);
        circleWidth = ZFScreenUtils.convertDpToPx(this.getContext(), 20);
        listMenu = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Every side is inset by half the stroke. For example, a 200x200 view with a 20 px ring
        // gives rect 10,10,190,190 and center 100,100.
        rect.set(new RectF(ringWidth / 2, ringWidth / 2, getWidth() - ringWidth / 2, getHeight() - ringWidth / 2));
        centerPoint.set(rect.centerX(), rect.centerY());
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        paint.setStrokeWidth(ringWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(rect, startAngle, nowAngle, false, paint);

        // Entries appear in proportion to the sweep: with 4 entries and nowAngle 90,
        // floor(90*4/180) = 2 bitmaps are drawn.
        int count = (int) Math.floor(nowAngle * listMenu.size() / sweepAngle);
        for (int i = 0; i < count; i++) {
            paint.setColor(Color.rgb(60 * i, 55 * i, 28 * i));
            paint.setStyle(Paint.Style.FILL);
            BitmapDrawable bd = (BitmapDrawable) listMenu.get(i);
            // Every bitmap goes to the top-left corner, so later ones cover earlier ones.
            canvas.drawBitmap(bd.getBitmap(), 0, 0, paint);
        }
        paint.setColor(Color.GREEN);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerPoint.x, centerPoint.y, circleWidth, paint);
        super.onDraw(canvas);
    }

    // 每隔一定的时间去更新一次UI
    private class CircleThread implements Runnable {
        public void run() {
            try {
                // Integer division gives 5000/83 = 60, so the loop runs 61 frames of about 83 ms
                // (about 5.06 s). The last frame sets nowAngle to exactly 180.
                int step = times / 83;
                for (int i = 0; i <= step; i++) {
                    Thread.sleep(83); // 每 0.083秒刷新一次UI
                    nowAngle = sweepAngle * i / step;
                    handler.post(new Runnable() { // 利用handler更新UI
                        public void run() {
                            invalidate();
                        }
                    });
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
