// Stand-in for the DCloud WeChat-pay callback base activity (io.dcloud.feature.payment.weixin), which no registry
// serves; the app's wxapi.WXPayEntryActivity extends it. The DCloud payment module is not rebuilt: this plain
// stand-in closes at once.
package io.dcloud.feature.payment.weixin;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXPayCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
