// Stand-in for the old DCloud 5+ SDK's entry point (io.dcloud.feature.internal.sdk.SDK), which no registry serves.
// Only the app's WebappModeListener names it, and nothing in the app creates that listener. The 5+ runtime is a
// host program and is not rebuilt: this plain stand-in starts no web app (startWebApp returns null).
package io.dcloud.feature.internal.sdk;

import android.app.Activity;

import io.dcloud.common.DHInterface.IApp;
import io.dcloud.common.DHInterface.ICore;
import io.dcloud.common.DHInterface.IOnCreateSplashView;
import io.dcloud.common.DHInterface.IWebviewStateListener;

public class SDK {
    private SDK() {
    }

    public static IApp startWebApp(Activity activity, String appBasePath, String args,
                                   IWebviewStateListener listener, IOnCreateSplashView splashView) {
        return null;
    }

    public static void initSDK(ICore core) {
    }

    public static void requestAllFeature() {
    }
}
