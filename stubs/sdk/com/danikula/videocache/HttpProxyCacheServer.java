// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula.videocache), which no registry serves.
// A plain stand-in: no caching proxy is run, so the cache size and folder the app gives have no effect.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer {

    private HttpProxyCacheServer() {
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public Builder cacheDirectory(File file) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
