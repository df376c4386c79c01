/*
 * Shows the launch screen and then moves on to login. The splash image and an optional video URL
 * come from the server for the current platform. With no video, the image stays for two seconds
 * and the screen closes. With a video, the image stays for two seconds after the video is ready,
 * then the video plays and the screen closes when it ends. The close button can end the screen at
 * any time.
 */
package com.nordemex.baby;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.nordemex.baby.area.LoginActivity;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelSplash;
import com.nordemex.core.utils.ZFDialogUtils;

public class SplashActivity extends AppCompatActivity {
    VideoView video;
    RelativeLayout videoLayout;
    LinearLayout imgLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ImageView img = findViewById(R.id.splash_img);

        video = findViewById(R.id.splash_video);
        videoLayout = findViewById(R.id.splash_video_layout);
        imgLayout = findViewById(R.id.splash_img_layout);

        Button btnClose = findViewById(R.id.splash_btn_close);

        String platform = GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family ? "Family" : "School";

        // On failure only a toast appears; no image or video is loaded, so none of the listeners
        // below ever fires.
        ApiService.get_Sys_Splash(new Handler(), platform, new ApiCallback<ApiModelSplash>() {
            @Override
            public void compliateFinish(boolean ret, ApiModelSplash val, String error) {
                if(! ret) {
                    ZFDialogUtils.showToastCenter(SplashActivity.this, error, Toast.LENGTH_SHORT);
                    return ;
                }

                // The image is loaded in both cases, since it is shown first either way.
                Glide.with(SplashActivity.this).load(Uri.parse(val.getSplash_img())).into(img);
                if(TextUtils.isEmpty(val.getSplash_video())) {
                    videoLayout.setVisibility(View.GONE);
                    showImg(false);
                }
                else {
                    video.setVideoURI(Uri.parse(val.getSplash_video()));
                }
            }
        });

        // Fires only after the callback has set a video URI, and starts the two-second image delay
        // that comes before playback.
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showImg(true);
            }
        });

        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                CloseSplash();
            }
        });

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CloseSplash();
            }
        });
    }

    private void showImg(final boolean play) {
        // A `Handler` created here belongs to the main thread, so the delayed step can change
        // views. It may run after the user has already closed the screen, and the `isFinishing`
        // check in `CloseSplash` stops a second login launch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                imgLayout.setVisibility(View.GONE);
                if(play)
                    video.start();
                else
                    CloseSplash();
            }
        }, 2000);
    }

    /**
     * Opens the login screen and finishes this activity; a later timer or video end opens nothing.
     */
    private void CloseSplash() {
        if (isFinishing()) return;
        LoginActivity.startActivity(this);
    }
}
