/*
 * Shares a web page link to a WeChat chat through the WeChat Open SDK. It shows a centered toast
 * when WeChat is not installed or when sendReq reports failure.
 */
package com.nordemex.baby.library.weixin;

import android.content.Context;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nordemex.core.utils.ZFDialogUtils;

public final class WxApiManage {
    public static void SendMessage(Context mContext, String mTitle, String mDescription, String lUrl) {
        String APP_ID = "YOUR_WX_APP_ID";
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, APP_ID);
        // The app is registered only after confirming WeChat is present.
        if (!api.isWXAppInstalled()) {
            ZFDialogUtils.showToastCenter(mContext, "未安装微信", Toast.LENGTH_SHORT);
            return;
        }
        api.registerApp(APP_ID);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = lUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = mTitle;
        msg.description = mDescription;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The tag is "webpage" followed by the current milliseconds, so each share gets a
        // time-based transaction string.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // WXSceneSession sends the link to a single chat.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        if (!api.sendReq(req)) {
            ZFDialogUtils.showToastCenter(mContext, "分享失败", Toast.LENGTH_SHORT);
        }
    }

    private static String buildTransaction(final String type) {
        // A null type yields just the millisecond count as text.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
