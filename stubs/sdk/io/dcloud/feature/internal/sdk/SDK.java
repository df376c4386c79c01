// Stand-in for the old DCloud 5+ SDK's entry point (io.dcloud.feature.internal.sdk.SDK), which no registry serves.
// Only the app's WebappModeListener names it, and nothing in the app creates that listener. The 5+ runtime is a
// host program and is not rebuilt: this plain stand-in keeps the arguments a web app was started with and gives
// back an app whose main view is an empty frame; it loads no page and calls no state listener.
package io.dcloud.feature.internal.sdk;

import android.app.Activity;
import android.widget.FrameLayout;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebAppRootView;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public class SDK {
    /** The base path and arguments of the web app started last. */
    public static String lastAppBasePath;
    public static String lastArgs;

    private SDK() {
    }

    public static IApp startWebApp(Activity activity, String appBasePath, String args,
                                   IWebviewStateListener listener, IOnCreateSplashView splashView) {
        lastAppBasePath = appBasePath;
        lastArgs = args;
        final FrameLayout mainView = new FrameLayout(activity);
        return new IApp() {
            @Override
            public IWebAppRootView obtainWebAppRootView() {
                return () -> mainView;
            }

            @Override
            public void setIAppStatusListener(IAppStatusListener statusListener) {
            }
        };
    }

    public static void initSDK(ICore core) {
    }

    public static void requestAllFeature() {
    }
}
