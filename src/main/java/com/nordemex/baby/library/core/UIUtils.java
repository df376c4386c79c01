/*
 * Static helpers shared by screens. They build a faint horizontal divider decoration, read and
 * write view margins, and check connectivity, offering to open wireless settings when offline.
 * They also ask the server for a newer app build and offer to download it, and read the first
 * video row and its thumbnail path from a MediaStore URI. Connectivity is read through the
 * application instance, but dialogs are built on the caller's context, so callers pass a context
 * that can host a dialog. checkVersion keeps a single ApkInstallService in a static field across
 * calls.
 */
package com.nordemex.baby.library.core;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.nordemex.baby.BuildConfig;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelAppVersion;
import com.nordemex.baby.library.api.model.VideoBean;
import com.nordemex.baby.library.ui.HorizontalDividerItemDecoration;
import com.nordemex.baby.service.ApkInstallService;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFScreenUtils;

public class UIUtils {

    /**
     * The margin is given in dp, converted to pixels and passed as both margin arguments. For
     * example, 16 becomes 48px on a density-3 screen. The line itself is 1dp thick.
     */
    public static HorizontalDividerItemDecoration DefaultDividerItemDecoration(Context context,int divider_margin){
        Paint rightLinePaint = new Paint();
        rightLinePaint.setStrokeWidth(ZFScreenUtils.convertDpToPx(context,1));
        rightLinePaint.setColor(ContextCompat.getColor(context, R.color.appf7f7f7));
        // setColor also sets the paint's alpha, so this call must come after it. Alpha 10 of 255
        // leaves the line nearly transparent.
        rightLinePaint.setAlpha(10);
        HorizontalDividerItemDecoration.Builder builder = new HorizontalDividerItemDecoration.Builder(context);
        builder.margin(ZFScreenUtils.convertDpToPx(context,divider_margin),
                ZFScreenUtils.convertDpToPx(context,divider_margin));
        return builder.paint(rightLinePaint).build();
    }
    /**
     * Only views whose layout params support margins are changed; for any other view the call does
     * nothing. The values are pixels, and requestLayout makes the new margins take effect.
     */
    public static void setMargin(View v, int l, int t, int r, int b) {
        if(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * Returns the view's own layout params object, not a copy, so edits through it change the view
     * but still need requestLayout. Returns null when the params carry no margins.
     */
    public static ViewGroup.MarginLayoutParams getMargin(View v) {
        if(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            return (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        }
        return null;
    }

    /**
     * Returns true when connected. Otherwise it shows the dialog and returns false at once,
     * without waiting for the user's choice.
     */
    public static boolean checkNetworkShow(final Context context) {
        if (!checkNetwork()) {
            new AlertDialog.Builder(context)
                    .setTitle("提示")
                    .setMessage("未检查到网络连接")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The settings screen is started from the application context, which
                            // has no task of its own, so FLAG_ACTIVITY_NEW_TASK is required for
                            // startActivity to work.
                            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.getInstance().startActivity(intent);
                            dialog.dismiss();
                        }
                    }).create().show();
            return false;
        }
        return true;
    }
    /**
     * Counts as connected only when an active network exists and reports itself connected. No
     * active network gives false.
     */
    public static boolean checkNetwork(){
        ConnectivityManager connectivityManager = (ConnectivityManager)
                MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netWorkInfo = connectivityManager.getActiveNetworkInfo();
        if (netWorkInfo != null && netWorkInfo.isConnected()) {
            return true;
        }
        return false;
    }
    /**
     * Created on the first tap of an update button and reused by later calls, keeping the download
     * URL from that first response.
     */
    static ApkInstallService installService;
    public static void checkVersion(final Context context, final boolean is_preview){
        if(!is_preview){
            // A result strictly between 0 and 7200 skips the request. Zero, a negative value, or
            // 7200 and above let it proceed. When is_preview is true, this throttle is skipped
            // entirely.
            int expired = GlobalConfig.getExpired("checkVersion",7200);
            if(expired>0 && expired<7200) return;
        }
        ApiService.get_User_GetAppVersion(new Handler(), is_preview, new ApiCallback<ApiModelAppVersion>() {
            @Override
            public void compliateFinish(boolean success, final ApiModelAppVersion resp, String msg) {
                // A failed request shows nothing, even for a preview check.
                if(success==false) return;
                int currBuild = BuildConfig.VERSION_CODE; //当前build
                // Compares integer build codes, not version names. An installed build 41 against
                // 42 from the server shows the dialog; 42 against 42 does not, and only a preview
                // check then shows the up-to-date toast.
                if (currBuild<resp.getBuild_version()) {
                    String content = String.format("检查到新版本%s(%d)",resp.getApp_version(),resp.getBuild_version());
                    new AlertDialog.Builder(context)
                            .setTitle("检测版本")
                            .setMessage(content)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(installService==null){
                                        installService = new ApkInstallService(context,resp.getApp_url());
                                    }
                                    installService.downLoadApk();
                                }
                            }).create().show();
                }else  if (is_preview){
                    ZFDialogUtils.showToastCenter(context,"已经是最新版本",Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * 获取视频列表
     */
    public static VideoBean getVideoList(Context context, Uri videoUri) {
        VideoBean video = new VideoBean();
        // The column order fixes the indexes read below: 0 is _ID, 2 is DATA (the file path) and 3
        // is DURATION. DISPLAY_NAME at index 1 is fetched but not read.
        String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION};
        ContentResolver cr = context.getContentResolver();
        Cursor cursor = cr.query(videoUri, projection, null, null, null);
        // A null cursor returns null. A query with no rows instead returns a VideoBean with
        // nothing set.
        if (cursor == null) {
            return null;
        }
        try{
            // Only the first row is read, even when the URI matches several videos.
            if (cursor.moveToFirst()) {
                int videoId = cursor.getInt(0);
                /*******重点*****
                 * 希望获取视频的缩略图，根据实际开发经验，一般一个表的_id都会和其他表有关联。在这里视频的_ID和视频缩略图的VIDEO_ID是关联的。
                 * 首先我们在video表中获取视频的_id,然后在视频的缩略图表中寻找与这个_id值相等的项，就能找到对应这个视频的缩略图了
                 *
                 */
                String[] thumbColumns = new String[]{MediaStore.Video.Thumbnails.DATA, MediaStore.Video.Thumbnails.VIDEO_ID,};
                // The thumbnail row is found by matching VIDEO_ID to the video's _ID. With no
                // matching row, the thumbnail path stays unset.
                Cursor thumbCursor = cr.query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumbColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
                if (thumbCursor.moveToFirst()) {
                    video.setThumbPath(thumbCursor.getString(0));
                }
                //获取视频其他信息
                video.setPath(cursor.getString(2));
                video.setDuration(cursor.getInt(3));
                if (thumbCursor != null) {
                    thumbCursor.close();
                }
                video.setUri(videoUri);
            }
        }catch (Exception e){
            // Any exception while reading discards the partly filled bean and returns null after
            // closing the main cursor.
            cursor.close();
            return null;
        }
        if (cursor != null) {
            cursor.close();
        }
        return video;
    }

}
