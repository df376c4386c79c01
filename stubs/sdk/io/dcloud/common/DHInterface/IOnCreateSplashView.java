// Stand-in for the old DCloud 5+ SDK's IOnCreateSplashView (io.dcloud.common.DHInterface), which no registry serves.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {
    Object onCreateSplash(Context context);

    void onCloseSplash();
}
