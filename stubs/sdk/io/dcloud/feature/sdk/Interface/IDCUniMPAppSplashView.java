// Stand-in for the uni mini-program SDK's splash-view interface (io.dcloud.feature.sdk.Interface), which no registry
// serves; the app's MySplashView implements it and UniMPActivity shows it.
package io.dcloud.feature.sdk.Interface;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public interface IDCUniMPAppSplashView {
    View getSplashView(Context context, String appid);

    void onCloseSplash(ViewGroup rootView);
}
