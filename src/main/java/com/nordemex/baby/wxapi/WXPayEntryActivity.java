package com.nordemex.baby.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

//微信支付回调class
public class WXPayEntryActivity extends AbsWXPayCallbackActivity {

}
