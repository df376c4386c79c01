package com.nordemex.core.utils;

import android.graphics.Color;
import android.graphics.PixelFormat;

import java.util.Random;

public final class ZFColorUtils {
    private static final String TAG = "ColorUtils";

    private ZFColorUtils() {
        throw new Error("无法创建实例");
    }

    /**
     * 随机生成一个颜色
     *
     * @param alpha 透明度 0-255
     * @return int Color
     */
    public static int getRandomColor(int alpha) {
        //指定透明度 随机生成 Color
        Random rand = new Random();
        // nextInt(255) yields 0–254, so each channel never reaches 255.
        int r = rand.nextInt(255);
        int g = rand.nextInt(255);
        int b = rand.nextInt(255);
        return Color.argb(alpha, r, g, b);
    }

    /**
     * 取得颜色，RGB格式
     *
     * @param color int值
     * @return 输入color=0x0091ea,返回android.graphics.color
     */
    public static int getFromRGB(int color) {
        //输入颜色RGB 返回 Color
        int R = (color >> 16) & 0xFF;
        // Input is 0xRRGGBB and the top byte is ignored; the result is always opaque. For example,
        // 0x0091ea gives R 0x00, G 0x91, B 0xea.
        int G = (color >> 8) & 0xFF;
        int B = (color >> 0) & 0xFF;
        return Color.rgb(R, G, B);
    }

    /**
     * 取得颜色，RGBA格式
     *
     * @param color int值
     * @return 输入color=0x0091eaff 返回 android.graphics.color
     */
    public static int getFromRGBA(int color) {
        //输入颜色RGBA 返回 Color
        int A = color & 0xFF;
        // Input is 0xRRGGBBAA and alpha moves from the low byte to the top. For example,
        // 0x0091eaff gives A 0xff, R 0x00, G 0x91, B 0xea.
        int R = (color >> 24) & 0xFF;
        int G = (color >> 16) & 0xFF;
        int B = (color >> 8) & 0xFF;
        return Color.argb(A, R, G, B);
    }

    /**
     * 从颜色获取透明度
     * <br>注意，对于无 alpha 的颜色，结果总是不透明。
     *
     * @param color 颜色
     * @return PixelFormat类型
     */
    public static int getOpacityFromColor(int color) {
        // The unsigned shift reads alpha 255 as 255 rather than -1.
        switch (color >>> 24) {
            case 255:
                return PixelFormat.OPAQUE;
            case 0:
                return PixelFormat.TRANSPARENT;
        }
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * 将纯颜色乘以它的alpha通道的colors
     *
     * @param argb       要乘以的颜色的alpha通道
     * @param inAlpha    The alpha to multiply against the color
     * @return color     的值立即与inAlpha相乘
     */
    public static int multiplyColorAlpha(int argb, int inAlpha) {
        // Full alpha.
        if (inAlpha == 255) {
            return argb;
        }
        // Transparent.
        if (inAlpha == 0) {
            // Alpha is cleared to zero and RGB is kept.
            return argb & 0x00FFFFFF;
        }
        // Interpolate
        return (argb & 0x00FFFFFF) | (((((argb >>> 24) * (inAlpha + (inAlpha >> 7))) >> 8) << 24));
    }
}
