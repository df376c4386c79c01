// Stand-in for the Ezviz EZUIKit entry point (com.ezvizuikit.open.EZUIKit), which no registry serves.
// The camera cloud and device are not rebuilt: the debug switch, app key and access token the app passes have no
// effect on the stand-in EZUIPlayer.
package com.ezvizuikit.open;

import android.app.Application;

public class EZUIKit {

    private EZUIKit() {
    }

    public static void setDebug(boolean debug) {
    }

    public static void initWithAppKey(Application application, String appKey) {
    }

    public static void setAccessToken(String accessToken) {
    }
}
