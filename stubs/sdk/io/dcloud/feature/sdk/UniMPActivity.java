// Stand-in for the uni mini-program SDK's mini-program screen, which no registry serves; DCUniMPSDK.startApp opens it.
// The mini-program runtime is a host program and is not rebuilt: this plain screen, built in code, shows the app's
// splash view, closes it through onCloseSplash, and then shows the appid, page path and arguments it was given.
package io.dcloud.feature.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class UniMPActivity extends Activity {
    static final String EXTRA_APPID = "appid";
    static final String EXTRA_PATH = "path";
    static final String EXTRA_ARGS = "args";
    static final String EXTRA_SPLASH = "splash";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appid = getIntent().getStringExtra(EXTRA_APPID);
        final FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        final TextView info = new TextView(this);
        info.setPadding(40, 40, 40, 40);
        info.setText("小程序: " + appid
                + "\n页面: " + getIntent().getStringExtra(EXTRA_PATH)
                + "\n参数: " + getIntent().getStringExtra(EXTRA_ARGS));
        info.setVisibility(View.INVISIBLE);
        root.addView(info, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);

        final IDCUniMPAppSplashView splash = newSplash(getIntent().getStringExtra(EXTRA_SPLASH));
        if (splash != null) {
            root.addView(splash.getSplashView(this, appid),
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        root.post(new Runnable() {
            @Override
            public void run() {
                if (splash != null) {
                    splash.onCloseSplash(root);
                }
                info.setVisibility(View.VISIBLE);
            }
        });
    }

    private IDCUniMPAppSplashView newSplash(String className) {
        if (className == null) {
            return null;
        }
        try {
            return (IDCUniMPAppSplashView) Class.forName(className, true, getClassLoader())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
            return null;
        }
    }
}
