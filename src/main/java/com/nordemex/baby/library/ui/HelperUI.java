package com.nordemex.baby.library.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.request.RequestOptions;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFScreenUtils;
import com.nordemex.plugin.glide.ZFGlideInterceptor;

import java.io.InputStream;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;
import okhttp3.OkHttpClient;

/**
 * Static UI helpers: server images into ImageViews, view measuring, bottom navigation and SIM
 * checks, and the image loader setup.
 */
public class HelperUI {

    /**
     * Avatar of a user or student, cropped to a circle.
     */
    public static void setAvatarImage(ImageView imageView, String url) {
        if (isDestroyed(imageView)) return;
        Glide.with(imageView).load(getThumbsUrl(imageView.getContext(), url, false))
                .apply(RequestOptions.circleCropTransform())
                .into(imageView);
    }

    public static void setThumbsImage(ImageView imageView, String url) {
        setThumbsImage(imageView, url, false);
    }

    /**
     * Loads the thumbnail of a server file; for a video, a frame of it. A null or empty url clears
     * the image.
     */
    public static void setThumbsImage(ImageView imageView, String url, boolean isVideo) {
        if (isDestroyed(imageView)) return;
        Glide.with(imageView).load(getThumbsUrl(imageView.getContext(), url, isVideo)).into(imageView);
    }

    /**
     * A reply that lands after its screen was destroyed (a rotation while loading) loads nothing:
     * Glide refuses a destroyed activity.
     */
    private static boolean isDestroyed(ImageView imageView) {
        return imageView.getContext() instanceof Activity && ((Activity) imageView.getContext()).isDestroyed();
    }

    /**
     * Thumbnails are asked at a third of the screen width, square.
     */
    private static String getThumbsUrl(Context context, String url, boolean isVideo) {
        if (ZFObjectUtils.isNullOrEmpty(url)) {
            return null;
        }
        int size = ZFScreenUtils.getScreenWidth(context) / 3;
        return GlobalConfig.getThumbsImageUrl(url, size, size, isVideo);
    }

    /**
     * Measures the view at the screen width with a free height, so its children's measured sizes
     * can be read before it is laid out.
     */
    public static void measureView(Context context, View view) {
        measureView(context, view, ZFScreenUtils.getScreenWidth(context), 0);
    }

    /**
     * Measures the view at exactly width x height pixels; a height of 0 or less leaves it free.
     */
    public static void measureView(Context context, View view, int width, int height) {
        int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        int heightSpec = height > 0 ? View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
    }

    /**
     * Every item keeps its label and its place, instead of shifting when selected.
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int state = telephonyManager.getSimState();
        return state != TelephonyManager.SIM_STATE_ABSENT && state != TelephonyManager.SIM_STATE_UNKNOWN;
    }

    /**
     * Glide fetches URLs through an OkHttp client carrying ZFGlideInterceptor, so download
     * progress listeners (picture preview, save to gallery) are heard.
     */
    public static void initConfigImageLoader(Context context) {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new ZFGlideInterceptor()).build();
        Glide.get(context).getRegistry().replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(client));
    }

    /**
     * GalleryFinal's image loader, backed by Glide.
     */
    public static class UILImageLoader implements ImageLoader {

        @Override
        public void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height) {
            Glide.with(activity).load(path)
                    .apply(new RequestOptions().placeholder(defaultDrawable).error(defaultDrawable).override(width, height))
                    .into(imageView);
        }

        @Override
        public void clearMemoryCache() {
            // Glide trims its own memory cache when the system asks; nothing is held here.
        }
    }
}
