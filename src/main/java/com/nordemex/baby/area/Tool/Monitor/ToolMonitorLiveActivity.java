/*
 * Plays one monitor channel full-screen in landscape through EZUIPlayer. onCreate reads the
 * channel from the intent extras, styles the toolbar, then init and preparePlay hand the app key,
 * token, callback and URL to the player. Playback starts in onPrepared, and again in onResume, but
 * only while info.isOpen is true. A timer checks every three minutes and stops playback once the
 * channel is closed. onStop and onResume pause and resume playback, and onDestroy cancels the
 * timer and releases the player.
 */
package com.nordemex.baby.area.Tool.Monitor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ezvizuikit.open.EZUIError;
import com.ezvizuikit.open.EZUIKit;
import com.ezvizuikit.open.EZUIPlayer;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelMonitorInfo;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.core.utils.ZFDialogUtils;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also serves as the player callback, so onPrepared and onPlayFail here are what start playback
 * and report errors.
 */
public class ToolMonitorLiveActivity extends BasePopActivity implements EZUIPlayer.EZUIPlayerCallBack {

    ApiModelMonitorInfo info;
    String stud_id;

    private EZUIPlayer mEZUIPlayer;
    /**
     * Set in onStop when the player was not stopped. Cleared in onResume when playback restarts.
     */
    private boolean isResumePlay = false;
    private Timer timer;

    /**
     * info is read back with getSerializableExtra, so it has to travel as a Serializable extra.
     */
    public static void startActivity(Activity activity, ApiModelMonitorInfo info, String stud_id) {
        Intent intent = new Intent(activity, ToolMonitorLiveActivity.class);
        intent.putExtra("info", info);
        intent.putExtra("stud_id", stud_id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tool_monitor_live);


        // The extras are read before init, because the toolbar title and preparePlay both need
        // info.
        info = (ApiModelMonitorInfo) getIntent().getSerializableExtra("info");
        stud_id = getIntent().getStringExtra("stud_id");

        toolTitle.setText(info.getChannel_name());
        toolTitle.setTextColor(Color.WHITE);
        toolLeft.setTextColor(Color.WHITE);
        // Alpha 70 out of 255 keeps the dark toolbar mostly see-through over the video.
        toolbar.setBackgroundColor(Color.argb(70, 34, 34, 34));

        init();
        // Called after init, so mEZUIPlayer already exists before the timer task can reach
        // stopPlay.
        timer();
    }

    private void timer() {
        // 每3分钟检查一次，不在开放时段则停止播放
        Handler handler = new Handler() {
            @SuppressLint("HandlerLeak")
            @Override
            public void handleMessage(Message msg) {
                mEZUIPlayer.stopPlay();
            }
        };
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // isOpen is evaluated on the timer thread at each run. A message is sent only
                // while the channel is closed.
                if (!info.isOpen()) {
                    handler.sendEmptyMessage(0);
                }
            }
        };

        // Daemon timer: the first check comes after 180000 ms (3 minutes), then one every 3
        // minutes. It only stops playback and never restarts it, and is cancelled in onDestroy.
        timer = new Timer(true);
        timer.schedule(task, 180000, 180000); //延时3分钟后执行，每3分钟执行一次
    }

    private void init() {
        mEZUIPlayer = findViewById(R.id.myplayer);
        //设置loadingview
        mEZUIPlayer.setLoadingView(initProgressBar());
        // The loading view is set before the URL is given to the player.
        preparePlay();
    }

    private View initProgressBar() {
        RelativeLayout relativeLayout = new RelativeLayout(this);
        relativeLayout.setBackgroundColor(Color.parseColor("#000000"));
        // The spinner is centred on a black full-size background.
        RelativeLayout.LayoutParams mParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(mParam);

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ProgressBar mProgressBar = new ProgressBar(this);
        Drawable drawable = this.getResources().getDrawable(R.drawable.progress);
        mProgressBar.setIndeterminateDrawable(drawable);
        relativeLayout.addView(mProgressBar, rlParams);
        return relativeLayout;
    }

    private void preparePlay() {
        //启动调试输出
        EZUIKit.setDebug(true);
        //初始化AppKey
        EZUIKit.initWithAppKey(getApplication(), info.getMonitor_appkey());
        //设置accesstoken
        EZUIKit.setAccessToken(info.getMonitor_apptoken());
        // The app key and token are set before the URL. The callback is attached before setUrl, so
        // onPrepared and onPlayFail are delivered to this activity.
        mEZUIPlayer.setCallBack(this);
        //设定需要播放的url
        mEZUIPlayer.setUrl(info.getMonitor_url());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Releasing a touch anywhere toggles the toolbar, and that event is consumed. All other
        // touch actions go to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (toolbar.getVisibility() == View.VISIBLE) {
                toolbar.setVisibility(View.GONE);
            } else {
                toolbar.setVisibility(View.VISIBLE);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onResume() {
        // Landscape is requested only when it is not already the requested orientation, and always
        // before super.onResume.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        super.onResume();
        /**
         * 若之前停止时正在播放，且仍在开放时段，则恢复播放
         */
        if (info.isOpen() && isResumePlay) {
            isResumePlay = false;
            mEZUIPlayer.startPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 记录是否需要在恢复时继续播放
        if (mEZUIPlayer.getStatus() != EZUIPlayer.STATUS_STOP) {
            isResumePlay = true;
        }
        mEZUIPlayer.stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is cancelled before the player is released, so no pending check can reach a
        // released player.
        timer.cancel();
        //释放资源
        mEZUIPlayer.releasePlayer();
    }

    /**
     *  以下为回调接口说明
     **/
    @Override
    public void onPlaySuccess() {
        /**
         * 播放成功
         */
    }

    /**
     * Each known error string maps to its own toast. Only the first comparison is case-sensitive.
     * Any other error shows a generic toast with the internal error code.
     */
    @Override
    public void onPlayFail(EZUIError error) {
        /**
         * 播放失败
         */
        if (error.getErrorString().equals("UE104")) {
            ZFDialogUtils.showToastCenter(this, "验证码错误", Toast.LENGTH_SHORT);
        } else if (error.getErrorString().equalsIgnoreCase("UE102")) {
            ZFDialogUtils.showToastCenter(this, "设备不在线", Toast.LENGTH_SHORT);
        } else if (error.getErrorString().equalsIgnoreCase("UE005")) {
            ZFDialogUtils.showToastCenter(this, "设备不存在", Toast.LENGTH_SHORT);
        } else if (error.getErrorString().equalsIgnoreCase("UE004")) {
            ZFDialogUtils.showToastCenter(this, "通道不存在", Toast.LENGTH_SHORT);
        } else if (error.getErrorString().equalsIgnoreCase("UE103")) {
            ZFDialogUtils.showToastCenter(this, "连接超时", Toast.LENGTH_SHORT);
        } else if (error.getErrorString().equalsIgnoreCase("UE101")) {
            ZFDialogUtils.showToastCenter(this, "设备连接数过大", Toast.LENGTH_SHORT);
        } else if (error.getErrorString().equalsIgnoreCase("UE108")) {
            ZFDialogUtils.showToastCenter(this, "未找到录像文件", Toast.LENGTH_SHORT);
        } else if (error.getErrorString().equalsIgnoreCase("UE006")) {
            ZFDialogUtils.showToastCenter(this, "参数错误", Toast.LENGTH_SHORT);
        } else {
            ZFDialogUtils.showToastCenter(this, "播放失败:" + error.getInternalErrorCode(), Toast.LENGTH_SHORT);
        }

    }

    @Override
    public void onPlayTime(Calendar calendar) {
        /**
         * 获取播放时间戳
         */
    }

    @Override
    public void onPlayFinish() {
        /**
         * 播放结束
         */
    }

    @Override
    public void onPrepared() {

        // If the channel is closed when the player is prepared, nothing plays. The timer can only
        // stop playback, never start it, so nothing starts until a later onResume finds the
        // channel open with isResumePlay set.
        if (info.isOpen()) {
            mEZUIPlayer.startPlay();
        }
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        /**
         * 获取播放窗口大小变化
         */
    }
}
