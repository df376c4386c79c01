// Stand-in for the DCloud WeChat-share callback base activity (io.dcloud.share.mm.AbsWXCallbackActivity), which no
// registry serves; the app's wxapi.WXEntryActivity extends it. The DCloud share module is not rebuilt: this plain
// stand-in closes at once.
package io.dcloud.share.mm;

import android.app.Activity;
import android.os.Bundle;

public class AbsWXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
