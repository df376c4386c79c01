/*
 * Wraps an OkHttp response body so that reads through its source report the running byte total to
 * the listener registered for the request URL. Listener and Handler are looked up once in the
 * constructor, so later changes to the interceptor's maps don't reach this body. Content type and
 * length pass straight through to the wrapped body. source() builds the buffered progress source
 * on first call and reuses it.
 */
package com.nordemex.plugin.glide;

import android.os.Handler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * Comments：ZFGlideResponseBody - ResponseBody 的 链式包装
 */

public class ZFGlideResponseBody extends ResponseBody {
    private static final String TAG = "ProgressResponseBody";
    private ResponseBody responseBody;
    private ZFGlideListener listener;
    private Handler handler;
    private BufferedSource bufferedSource;

    public ZFGlideResponseBody(String key, ResponseBody responseBody) {
        this.responseBody = responseBody;
        // Either lookup may return null: a null listener means no callbacks, and a null handler
        // means callbacks run on the reading thread.
        listener = ZFGlideInterceptor.LISTENER_MAP.get(key);
        handler = ZFGlideInterceptor.HANDLER_MAP.get(key);
    }

    @Override
    public MediaType contentType() {
        return responseBody.contentType();
    }

    @Override
    public long contentLength() {
        return responseBody.contentLength();
    }

    @Override
    public BufferedSource source() {
        if (bufferedSource == null) {
            bufferedSource = Okio.buffer(new ProgressSource(responseBody.source()));
        }
        return bufferedSource;
    }

    /**
     * 在原有的Source，添加一个数据的监听，所以覆写一下其中的read方法
     * 在其中获取已读取数据的大小，并将其传递出去
     */
    private class ProgressSource extends ForwardingSource {
        long totalBytesRead = 0;

        ProgressSource(Source source) {
            super(source);
        }

        @Override
        public long read(Buffer sink, long byteCount) throws IOException {
            //当前读取字节数
            long bytesRead = super.read(sink, byteCount);
            //整体已经读取字节数,如果完成，赋值总字节数
            final long fullLength = responseBody.contentLength();
            // A result of -1 marks end of stream. For a 500-byte body read as 300 and then 200
            // bytes, the next read returns -1 and the total is set to 500.
            if (bytesRead == -1) {
                totalBytesRead = fullLength;
            } else {
                totalBytesRead += bytesRead;
            }
            //接口调用
            if (listener != null) {
                //若有传递handler则在主线程中回调接口，否则直接在该线程中回调
                if (handler != null) {
                    // The posted Runnable reads the totalBytesRead field when it runs, not when
                    // posted, so it can report a later total than this read produced.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onProgress(totalBytesRead, fullLength);
                        }
                    });
                } else {
                    listener.onProgress(totalBytesRead, fullLength);
                }
            }
            return bytesRead;
        }
    }
}
