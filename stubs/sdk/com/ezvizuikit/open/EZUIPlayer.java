// Stand-in for the Ezviz EZUIKit player view (com.ezvizuikit.open.EZUIPlayer), which no registry serves.
// The camera cloud and device are not rebuilt: this plain stand-in view "plays" the url by showing it on black and
// reporting through the callback. setUrl reports onPrepared, or onPlayFail with "UE006" (参数错误) for an empty url
// or one without a scheme and host; startPlay reports onPlaySuccess. getStatus is STATUS_STOP (2) after stopPlay,
// which is how ToolMonitorLiveActivity.onStop tells a stopped player from one that was playing.
package com.ezvizuikit.open;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Calendar;

public class EZUIPlayer extends FrameLayout {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_PLAY = 1;
    public static final int STATUS_STOP = 2;
    public static final int STATUS_RELEASE = 3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final TextView screen;
    private View loadingView;
    private EZUIPlayerCallBack callBack;
    private String url;
    private boolean urlValid;
    private int status = STATUS_INIT;

    public EZUIPlayer(Context context) {
        this(context, null);
    }

    public EZUIPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        screen = new TextView(context);
        screen.setTextColor(Color.WHITE);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLoadingView(View view) {
        if (loadingView != null) {
            removeView(loadingView);
        }
        loadingView = view;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCallBack(EZUIPlayerCallBack callBack) {
        this.callBack = callBack;
    }

    public void setUrl(String url) {
        this.url = url;
        Uri uri = TextUtils.isEmpty(url) ? null : Uri.parse(url);
        urlValid = uri != null && !TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost());
        showLoading(true);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!urlValid) {
                    showLoading(false);
                    if (callBack != null) {
                        callBack.onPlayFail(new EZUIError("UE006", 0));
                    }
                } else if (callBack != null) {
                    callBack.onPrepared();
                }
            }
        });
    }

    public void startPlay() {
        if (!urlValid || status == STATUS_RELEASE || status == STATUS_PLAY) {
            return;
        }
        status = STATUS_PLAY;
        showLoading(false);
        screen.setText(url);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == STATUS_PLAY && callBack != null) {
                    callBack.onPlaySuccess();
                }
            }
        });
    }

    public void stopPlay() {
        if (status == STATUS_RELEASE) {
            return;
        }
        status = STATUS_STOP;
        screen.setText("");
    }

    public int getStatus() {
        return status;
    }

    public void releasePlayer() {
        status = STATUS_RELEASE;
        callBack = null;
        handler.removeCallbacksAndMessages(null);
        screen.setText("");
    }

    private void showLoading(boolean show) {
        if (loadingView != null) {
            loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    public interface EZUIPlayerCallBack {
        void onPlaySuccess();

        void onPlayFail(EZUIError error);

        void onVideoSizeChange(int width, int height);

        void onPrepared();

        void onPlayTime(Calendar calendar);

        void onPlayFinish();
    }
}
