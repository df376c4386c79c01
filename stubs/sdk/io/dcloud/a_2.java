// Stand-in for io.dcloud.a_2, an obfuscated start-up hook of the DCloud uni mini-program (5+) SDK, which no
// registry serves. The SDK is a host program and is not rebuilt; this plain stand-in does nothing.
package io.dcloud;

import android.content.Context;

public class a_2 {
    private a_2() {
    }

    public static void a(Context context) {
    }
}
