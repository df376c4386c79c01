package com.nordemex.core.utils;

import android.graphics.PointF;

/**
 * 绘制辅助类
 */
public class ZFDrawUtils {

    /**
     * a与b的连线到x轴正向的夹角
     * a→b
     *
     * @param a 坐标a点
     * @param b 坐标b点
     * @return 结果角度（0-360） 最后一位取舍
     */
    public static double betweenAngle(PointF a, PointF b) {
        // In screen coordinates y grows downward, so the angle increases clockwise. For example,
        // a(0,0) to b(1,1) gives 45.
        double angle;
        float cat_x = b.x - a.x;
        float cat_y = b.y - a.y;
        // Vertical line. When a equals b, cat_y is 0 and the result is 270.
        if (cat_x == 0) {
            //斜边竖直
            angle = cat_y > 0 ? 90 : 270;
        } else {
            angle = Math.atan(cat_y / cat_x);
            angle = 180 * angle / Math.PI;
            angle = Math.abs(angle);
            if (cat_x > 0 && cat_y > 0) {
                //4象限 角度不变
            } else if (cat_x < 0 && cat_y > 0) {
                //3象限
                angle = 180 - angle;
            } else if (cat_x > 0 && cat_y < 0) {
                //1象限
                angle = 360 - angle;
            } else if (cat_x < 0 && cat_y < 0) {
                //2象限
                angle = 180 + angle;
            }
        }
        return angle;
    }

    /**
     * a与b的连线距离长度
     *
     * @param a 坐标a点
     * @param b 坐标b点
     * @return 结果浮点数距离数据
     */
    public static double betweenDistance(PointF a, PointF b) {
        // Straight-line Euclidean distance; for example, (0,0) to (3,4) gives 5.
        float cat_x = Math.abs(a.x - b.x);
        float cat_y = Math.abs(a.y - b.y);
        return Math.sqrt(Math.pow(cat_x, 2) + Math.pow(cat_y, 2));
    }

}
