// Stand-in for the old DCloud 5+ SDK's ImageLoaderUtil (io.dcloud.common.util), which no registry serves.
// The SDK is a host program and is not rebuilt; this plain stand-in does nothing.
package io.dcloud.common.util;

import android.content.Context;

public class ImageLoaderUtil {
    private ImageLoaderUtil() {
    }

    public static void initImageLoaderL(Context context) {
    }
}
