/*
 * Reports download progress for chosen OkHttp requests. Callers register a listener, and
 * optionally a Handler, under the full request URL string. The interceptor wraps the response body
 * of any request whose URL is registered when the response arrives. Both maps are static and
 * synchronized, and ZFGlideResponseBody reads them with the same key.
 */
package com.nordemex.plugin.glide;

import android.os.Handler;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Comments：ZFGlideInterceptor - GlideURL 拦截器
 */
public class ZFGlideInterceptor implements Interceptor {

    /**
     * 生成监听器
     */
    public final static Map<String, ZFGlideListener> LISTENER_MAP = Collections.synchronizedMap(new HashMap<String, ZFGlideListener>());
    /**
     * 回调消息接收器
     */
    public final static Map<String, Handler> HANDLER_MAP = Collections.synchronizedMap(new HashMap<String, Handler>());

    /**
     * 添加监听器
     *
     * @param key      唯一Key，建议为Url地址
     * @param listener  监听器
     */
    public static void addListener(String key, ZFGlideListener listener) {
        LISTENER_MAP.put(key, listener);
    }

    /**
     * 添加监听器
     *
     * @param handler  主线程Handler
     * @param key      唯一Key，建议为Url地址
     * @param listener 监听器
     */
    public static void addListener(Handler handler, String key, ZFGlideListener listener) {
        LISTENER_MAP.put(key, listener);
        HANDLER_MAP.put(key, handler);
    }

    /**
     * 删除监听器
     *
     * @param key 唯一Key，建议为Url地址
     */
    public static void removeListener(String key) {
        // Clearing both maps means later requests to this URL pass through unwrapped.
        LISTENER_MAP.remove(key);
        HANDLER_MAP.remove(key);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String key = request.url().toString();
        Response response = chain.proceed(request);
        // The lookup uses the exact URL string, so a key must equal request.url().toString(),
        // including any query part.
        if (LISTENER_MAP.containsKey(key)) {
            //拦截器，检测此次请求是否需要监听，并设置进去
            response = response.newBuilder().body(new ZFGlideResponseBody(key, response.body())).build();
        }
        return response;
    }


}
