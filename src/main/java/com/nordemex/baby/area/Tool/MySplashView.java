/*
 * Splash view for the mini-program SDK. getSplashView builds a frame holding a centered loading
 * text, and onCloseSplash removes that same frame from the parent it is given.
 */
package com.nordemex.baby.area.Tool;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class MySplashView  implements IDCUniMPAppSplashView {

   /**
    * Holds the frame most recently built, so a later getSplashView call replaces the one
    * onCloseSplash will remove.
    */
   FrameLayout splashView;
   @Override
    public View getSplashView(Context context, String appId) {
       splashView = new FrameLayout(context);
       TextView tips = new TextView(context);
       tips.setText("页面加载中...");
       tips.setTextColor(Color.BLACK);
       tips.setTextSize(20);
       tips.setGravity(Gravity.CENTER);
       // The text row spans the full width and is 100 pixels high, centered in the frame.
       FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
       p.gravity = Gravity.CENTER;
       splashView.addView(tips, p);
       return splashView;
    }
    @Override
    public void onCloseSplash(ViewGroup parent) {
        // With a null parent nothing is removed.
        if(parent != null) {
            parent.removeView(splashView);
        }

    }
}
