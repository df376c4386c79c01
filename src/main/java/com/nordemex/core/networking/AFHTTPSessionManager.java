/*
 * Sends GET, serialized POST and multipart POST requests to one fixed URL, using the connection
 * setup and response reading inherited from AFURLSessionManager. Each synchronous method opens a
 * request, writes its body, reads the response and throws when the status is not successful. The
 * asynchronous overloads run that same synchronous method on a shared five-thread pool and post
 * progress and the final result through a Handler, so callbacks arrive on the thread that owns
 * that Handler. The synchronous forms block on network I/O and are meant to be called from a
 * worker thread.
 */
package com.nordemex.core.networking;

import android.os.Handler;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * AF的HTTP请求封装
 */
public class AFHTTPSessionManager extends AFURLSessionManager {
    /**
     * Base URL for every request; GET appends its query string to it, while POST sends to it
     * unchanged.
     */
    private String RequestUrl;
    /**
     * Static, so one pool of five threads is shared by all instances and created on the first
     * asynchronous call of any of them.
     */
    private static ExecutorService executorService;
    /**
     * Created on this instance's first asynchronous call; the no-argument Handler binds to that
     * calling thread's Looper, which is where all later callbacks for this instance are delivered.
     */
    private Handler handler;

    public AFHTTPSessionManager(String requestUrl) {
        this(requestUrl, null);
    }

    /**
     * 创建一个HTTP请求
     *
     * @param requestUrl    指定请求的路径
     * @param configuration 指定配置文件
     */
    public AFHTTPSessionManager(String requestUrl, AFURLSessionConfiguration configuration) {
        super(configuration);
        this.RequestUrl = requestUrl;
    }

    /**
     * Each asynchronous method calls this before touching executorService or handler; on a thread
     * without a Looper, new Handler() throws.
     */
    private void InitHandler() {
        if (handler == null) {
            if (executorService == null)
                executorService = Executors.newFixedThreadPool(5);
            handler = new Handler();
        }
    }

    //region GET方法

    /**
     * GET提交请求
     * 可异步执行
     *
     * @param parameters 指定提交的参数
     * @param callBack 提交请求后的回调接口
     */
    public void GET(final Map<String, Object> parameters, final AFCallBack callBack) {
        InitHandler();

        // The worker catches every exception from the synchronous GET, so exactly one of failure
        // or success is posted back per call.
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                AFURLResponseSession session = null;
                Exception err = null;

                try {
                    session = GET(parameters);
                } catch (Exception ex) {
                    err = ex;
                }

                final Exception finalErr = err;
                final AFURLResponseSession finalResponse = session;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalErr != null) {
                            callBack.failure(finalErr);
                        } else {
                            callBack.success(finalResponse);
                        }
                    }
                });
            }
        });
    }

    /**
     * GET提交请求
     * 在线程中同步执行
     *
     * @param parameters 指定提交的参数
     */
    public AFURLResponseSession GET(Map<String, Object> parameters) throws Exception {
        // Values are URL-encoded as UTF-8. For example, {a=1, b=x y} gives "a=1&b=x+y", in the
        // map's key order.
        List<String> params = new ArrayList<>();

        if (parameters != null && !parameters.isEmpty()) {
            for (String key : parameters.keySet()) {
                params.add(String.format("%s=%s", key, URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8")));
            }
        }

        String str = "?";

        if (RequestUrl.indexOf("?") > 0)
            str = "&";

        AFURLRequestSession session = initRequestWithMethod(RequestUrl + str + TextUtils.join("&", params), "GET");
        session.connectWithNone();

        AFURLResponseSession response = initResponseWithRequest(session);

        // Non-success statuses become an exception whose message is the code and the reason, e.g.
        // '404:Not Found'; the response body is not read in that case.
        if (!response.isSuccess())
            throw new Exception(response.getCode() + ":" + response.getMessage());

        return response;
    }
    //endregion

    //region POST方法

    /**
     * POST提交内容
     * 可异步执行
     *
     * @param parameters 指定提交的内容
     * @param clt        指定内容的类型
     * @param callBack 提交请求后的回调接口
     */
    public <T> AFURLResponseSession POST(final T parameters, final Class<T> clt, final AFCallBack callBack) {
        InitHandler();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                AFURLResponseSession session = null;
                Exception err = null;

                try {
                    session = POST(parameters, clt);
                } catch (Exception ex) {
                    err = ex;
                }

                final Exception finalErr = err;
                final AFURLResponseSession finalResponse = session;

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalErr != null) {
                            callBack.failure(finalErr);
                        } else {
                            callBack.success(finalResponse);
                        }
                    }
                });
            }
        });

        // The request runs in the background, so the caller always gets null here; the response
        // reaches only callBack.success.
        return null;
    }

    /**
     * POST提交内容
     * 同步执行,此时必须在线程中执行
     *
     * @param parameters 指定提交的内容
     * @param clt        指定内容的类型
     */
    public <T> AFURLResponseSession POST(T parameters, Class<T> clt) throws Exception {
        AFURLRequestSession session = initRequestWithMethod(RequestUrl, "POST");
        // The body format follows the configuration's serialization type; a null parameters object
        // sends an empty body.
        session.connectWithSerialization(parameters, clt);

        AFURLResponseSession response = initResponseWithRequest(session);

        if (!response.isSuccess())
            throw new Exception(response.getCode() + ":" + response.getMessage());

        return response;
    }
    //endregion

    //region POST发送文件

    /**
     * POST提交文本内容和一个文件(多部分),同步执行,此时必须在线程中执行
     * 不能设置回调显示进度
     *
     * @param parameters 指定提交的内容
     * @param file       上传的一个文件
     * @throws Exception
     */
    public AFURLResponseSession POST(Map<String, Object> parameters, File file) throws Exception {
        Map<String, InputStream> files = new HashMap<>();
        // The file name becomes both the part's field name and its filename; the stream is opened
        // here, so a missing file throws before any request is made.
        files.put(file.getName(), new FileInputStream(file));
        return POST(parameters, files, (AFReadFileCallBack) null);
    }

    /**
     * POST提交文本内容和多个文件(多部分),同步执行,此时必须在线程中执行
     * 不能设置回调显示进度
     *
     * @param parameters  指定提交的内容
     * @param inputStream 指定提交内容所对应的二进制流,Key为提交服务器存储的KEY
     */
    public AFURLResponseSession POST(Map<String, Object> parameters, Map<String, InputStream> inputStream) throws Exception {
        // A null progress callback makes the multipart writer skip all progress reporting.
        return POST(parameters, inputStream, (AFReadFileCallBack) null);
    }

    /**
     * POST提交文本内容和一个文件(多部分),同步执行,此时必须在线程中执行
     * <p/>
     * 可设置回调显示进度
     *
     * @param parameters   指定提交的内容
     * @param file         上传的一个文件
     * @param readFileCall 上传文件的回调接口
     * @throws Exception
     */
    public AFURLResponseSession POST(Map<String, Object> parameters, File file, AFReadFileCallBack readFileCall) throws Exception {
        Map<String, InputStream> files = new HashMap<>();
        files.put(file.getName(), new FileInputStream(file));
        return POST(parameters, files, readFileCall);
    }

    /**
     * POST提交文本内容和多个文件(多部分),同步执行,此时必须在线程中执行
     * 可以设置回调显示进度
     *
     * @param parameters   指定提交的内容
     * @param inputStream  指定提交内容所对应的二进制流,Key为提交服务器存储的KEY
     * @param readFileCall 上传文件的回调接口
     */
    public AFURLResponseSession POST(Map<String, Object> parameters, Map<String, InputStream> inputStream, AFReadFileCallBack readFileCall) throws Exception {
        AFURLRequestSession session = initRequestWithMethod(RequestUrl, "POST");
        session.connectWithMultipartForm(parameters, inputStream, readFileCall);

        AFURLResponseSession response = initResponseWithRequest(session);

        if (!response.isSuccess())
            throw new Exception(response.getCode() + ":" + response.getMessage());

        return response;
    }

    /**
     * POST提交文本内容和一个文件(多部分),异步执行
     * 可以设置回调显示进度
     *
     * @param parameters   指定提交的内容
     * @param file         上传的一个文件
     * @param callBack 上传文件进度的回调接口
     */
    public void POST(Map<String, Object> parameters, File file, AFMultipartCallBack callBack) throws Exception {
        Map<String, InputStream> files = new HashMap<>();
        // FileInputStream opens synchronously, which is why this asynchronous overload still
        // declares throws Exception: a missing file fails on the caller's thread.
        files.put(file.getName(), new FileInputStream(file));
        POST(parameters, files, callBack);
    }

    /**
     * POST提交文本内容和多个文件(多部分),异步执行
     * 可以设置回调显示进度
     *
     * @param parameters   指定提交的内容
     * @param inputStream  指定提交内容所对应的二进制流,Key为提交服务器存储的KEY
     * @param callBack 上传文件进度的回调接口
     */
    public void POST(final Map<String, Object> parameters, final Map<String, InputStream> inputStream, final AFMultipartCallBack callBack) {
        InitHandler();

        executorService.execute(new Runnable() {
            @Override
            public void run() {
                AFURLResponseSession session = null;
                Exception err = null;

                try {
                    // Progress from the worker is posted to the Handler with an index counting
                    // from 0, totalFile as the number of streams and a fraction such as 512 of
                    // 2,048 bytes giving 0.25.
                    session = POST(parameters, inputStream, new AFReadFileCallBack() {
                        @Override
                        public void progress(final int index, final int currentReadByte, final int currentTotalByte) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callBack.progress(index, inputStream.size(), (float) currentReadByte / currentTotalByte);
                                }
                            });
                        }
                    });
                } catch (Exception ex) {
                    err = ex;
                }

                final Exception finalErr = err;
                final AFURLResponseSession finalResponse = session;

                // Posted from the same worker after all progress posts, so the Handler delivers
                // every progress update before success or failure.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (finalErr != null) {
                            callBack.failure(finalErr);
                        } else {
                            callBack.success(finalResponse);
                        }
                    }
                });
            }
        });
    }
    //endregion
}
