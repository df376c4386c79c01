// Stand-in for com.xuan.library.activity.PlayerVideoActivity, the video player screen of an outside module that
// no registry serves; written from its callers (BasePlayerVideoActivity, BaseSendActivity, ToolSchoolFoodNewActivity,
// PageFilesModel, ToolSchoolFoodDetlHeadModel). It plays the intent's "url" (a web address or a file path) full
// screen in a VideoView built in code, with the platform's media controls; a long press calls onVideoLongClick().
package com.xuan.library.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class PlayerVideoActivity extends Activity {
    public static final String EXTRA_URL = "url";

    /** The address being played. */
    protected String url;
    protected VideoView videoView;

    public static void actionStart(Context context, String url) {
        actionStart(context, url, PlayerVideoActivity.class);
    }

    public static void actionStart(Context context, String url, Class<?> activityClass) {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_URL, url);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        url = getIntent().getStringExtra(EXTRA_URL);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        videoView.setMediaController(new MediaController(this));
        videoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                onVideoLongClick();
                return true;
            }
        });
        if (url != null) {
            // VideoView starts as soon as the video is prepared.
            videoView.setVideoPath(url);
            videoView.start();
        }
    }

    /** Called on a long press on the video; subclasses add their menu. */
    public void onVideoLongClick() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        videoView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.stopPlayback();
    }
}
