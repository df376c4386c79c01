/*
 * Registers the app's WeChat ID with the WeChat Open SDK each time this receiver gets a broadcast.
 * The API object is created with no ID, and the ID is passed to registerApp instead.
 */
package com.nordemex.baby.library.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WxAppRegister extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        final IWXAPI wxApi = WXAPIFactory.createWXAPI(context, null);
        wxApi.registerApp("YOUR_WX_APP_ID");
    }
}
