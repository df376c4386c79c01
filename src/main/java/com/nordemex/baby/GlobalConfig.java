/*
 * Holds the app-wide settings and builds every server, share and image URL the app uses. `init`
 * must run first: it sets `APP_DBG` from the package's debuggable flag, and each host getter uses
 * that flag to pick a test or a live URL. Every host then goes through `host`, so the `baby.host`
 * system property can send all traffic to another server. `getWebUrl` swaps the `[LocalHost]` and
 * `[QiniuHost]` placeholders in stored paths for real hosts, and the thumbnail, preview and
 * original-image builders add resize or format query strings on top of it. `cacheExpired` is a
 * static timer table kept by `getExpired` and `removeExpired`.
 */
package com.nordemex.baby;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFScreenUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class GlobalConfig {

    /**
     * Maps a cache name to the time its current period began; entries are added by `getExpired`
     * and dropped when they time out or through `removeExpired`.
     */
    private static Map<String,Date> cacheExpired = new HashMap<>();
    /**
     * Stays false until `init` runs, so any URL built before then is the live one.
     */
    public static boolean APP_DBG = false;
    public static final int invtervaSyncNotice = 1000 * 50;//消息通知间隔时间为50s

    //========================================================================
    // 缓存到达有效期到秒表
    public static int getExpired(String name, int timeout){
        // The first call for a name starts its timer and returns the full timeout. Later calls
        // return the whole seconds passed. Once more than `timeout` seconds have passed, the entry
        // is dropped and `timeout` is returned, so the next call starts a new period. Example with
        // timeout 60: first call 60, 20.9 s later 20, 70 s later 60 (timer cleared).
        Date now = new Date(System.currentTimeMillis());
        if(!cacheExpired.containsKey(name)) {
            cacheExpired.put(name, now);
            return timeout;
        } else{
            Date startTime = cacheExpired.get(name);
            long expired = now.getTime() - startTime.getTime();
            // Integer division drops the remainder, so 1999 ms counts as 1 s.
            expired = expired / 1000; //转为秒
            if(expired > timeout ){
                // 超时,移出过期长度
                cacheExpired.remove(name);
                return timeout;
            } else {
                return (int)(expired);
            }
        }
    }

    public static void init(Context context){
        APP_DBG = isApkDebug(context);
    }

    private static boolean isApkDebug(Context context) {
        try {
            ApplicationInfo info = context.getApplicationInfo();
            // Debuggable builds get the test server URLs from every host getter.
            return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    // The Java system property baby.host (e.g. http://127.0.0.1:8123), when set, replaces the
    // scheme and host of the server URLs below; unset, they stay as written.
    private static String host(String url){
        String host = System.getProperty("baby.host");
        return ZFObjectUtils.isNullOrEmpty(host) ? url : url.replaceFirst("^https?://[^/]+", host);
    }

    // The Qiniu upload host as "host:port" (no scheme) when baby.host is set, else null.
    public static String getUploadHost(){
        String host = System.getProperty("baby.host");
        return ZFObjectUtils.isNullOrEmpty(host) ? null : host.replaceFirst("^https?://", "");
    }

    public static void removeExpired(String key){
        cacheExpired.remove(key);
    }

    public static String getApiHost(){
        return host(APP_DBG ? "https://admin.nursery-service.example/V4Test/api/" : "https://admin.nursery-service.example/V4/api/");
    }
    public static String getWebHost(){
        return host(APP_DBG ? "https://admin.nursery-service.example/test" : "https://admin.nursery-service.example");
    }
    public static String getSchoolWebsite(String schoolName){
        return host(APP_DBG ? "https://admin.nursery-service.example/Test/Open/SchoolWebSite/" + schoolName : "https://admin.nursery-service.example/Open/SchoolWebSite/" + schoolName);
    }
    public static final String WX_APPID = "WX_APP_ID_PLACEHOLDER";
    public static final String WX_MINI_USER_NAME = "WX_MINI_USER_NAME_PLACEHOLDER";
    public static String kUniBabyAppId = "UNI_BABY_APP_ID_PLACEHOLDER";
    public static String kUniMPAppId = "UNI_MP_APP_ID_PLACEHOLDER";

    public static String getFoodHost(){
        return host(APP_DBG ? "https://admin.nursery-service.example/Test/open/sharefood" : "https://admin.nursery-service.example/open/sharefood");
    }

    //新闻内容分享
    public static String getNewsHost(){
        return host(APP_DBG ? "https://admin.nursery-service.example/Test/open/sharenews" : "https://admin.nursery-service.example/open/sharenews");
    }

    //时光轴内容分享
    public static String getTimelineHost(){
        return host(APP_DBG ? "https://admin.nursery-service.example/Test/open/sharetimeline" : "https://admin.nursery-service.example/open/sharetimeline");
    }

    public static String getStudBirthHost(){
        return host(APP_DBG ? "https://admin.nursery-service.example/Test/open/ShareStudBirth" : "https://admin.nursery-service.example/open/ShareStudBirth");
    }

    public static String getWebUrl(String url){
        // Null or empty input gives null. Otherwise both placeholders become real hosts and
        // backslashes become forward slashes, so `[QiniuHost]\a\b.jpg` becomes `<qiniu
        // host>/a/b.jpg`.
        if(ZFObjectUtils.isNullOrEmpty(url)) return null;
        return url
                .replace("[LocalHost]", getWebHost())
                .replace("[QiniuHost]", getQiniuHost())
                .replace("\\", "/");
    }

    public static String getPreviewImageUrl(Context context, String url){
        // The screen height is doubled and used as both the width and height bound, so the preview
        // is scaled to fit a square twice the screen height.
        int maxHeight = ZFScreenUtils.getScreenHeight(context) * 2 ;//预览图片质量提升一倍
        return getThumbsImageUrl(url, maxHeight, maxHeight);
    }

    public static String getThumbsImageUrl(String url, int width, int height){
        return getThumbsImageUrl(url, width, height, false);
    }

    public static String getThumbsImageUrl(String url, int width, int height,boolean isVideo){
        // `url` must not be null. A Qiniu path gets an imageView2 resize at quality 75; for a
        // video, the frame at offset 1 is taken as a JPEG first. A Monitor upload already on the
        // web host is returned as is. Any other URL is passed to the thumbnail service as the
        // `url` parameter.
        if(url.contains("[QiniuHost]")) {

            if(isVideo)
                return String.format("%s?vframe/jpg/offset/1|imageView2/2/w/%d/h/%d/q/75", getWebUrl(url), width, height);
            else
            return String.format("%s?imageView2/2/w/%d/h/%d/q/75", getWebUrl(url), width, height);

        }
        else if(url.startsWith(String.format("%s/Upload/Monitor", getWebHost()))) return url;
        else return String.format("%s?url=%s&width=%d&height=%d",
            getThumbImageHost(),getWebUrl(url), width, height);

    }

    public static String getOriginImageUrl(String url){
        String u = getWebUrl(url);
        // HEIC files, matched without regard to case, are converted to full-quality JPEG by the
        // media server. `url` must be non-empty, because `getWebUrl` returns null for empty input.
        if(u.toLowerCase().endsWith(".heic"))
            return String.format("%s?imageView2/0/format/jpg/q/100|imageslim", u);
        else
            return u;
    }

    //生成新闻详情链接
    public static String getNewsUrl(String id){
        return String.format("%s/%s", getNewsHost(), id);
    }

    //生成时光轴详情链接
    public static String getTimelineUrl(String id){
        // The timeline link also carries the current user's id as `uid`.
        return String.format("%s/%s?uid=%s", getTimelineHost(), id,MyApplication.getUid());
    }

    public static String getStudBirthUrl(String id){
        return String.format("%s/%s", getStudBirthHost(), id);
    }

    public static String getFoodUrl(String id){
        return String.format("%s/%s", getFoodHost(), id);
    }

    public enum AppPlatform {
        Family,
        School,
    }

    public static AppPlatform getPlatform(){
        // Platform 1 (the family flavor) gives Family; any other value gives School.
        if(1 == BuildConfig.Platform) return AppPlatform.Family;
        else return AppPlatform.School;
    }
    public static String getQiniuHost(){
        return host("https://media.nursery-service.example");
    }
    public static String getThumbImageHost(){
        return host("https://admin.nursery-service.example/home/thumbsimage");
    }

    public static String getNordemexHost(){ return "https://www.vendor-site.example"; }
    public static String TAG_VERF_NEW = "1";
    public static String TAG_VERF_OLD = "0";
}
