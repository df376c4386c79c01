/*
 * Base class that turns a URL and a method into a configured HttpURLConnection wrapped in
 * AFURLRequestSession, and later reads that connection into AFURLResponseSession. Callers must run
 * initRequestWithMethod, then one of the request session's connect methods, then
 * initResponseWithRequest. The configuration falls back to the default one when null, and the
 * extra header map persists across every request of the instance.
 */
package com.nordemex.core.networking;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 此类是对URL的封装
 * 请注意:非专业人员请不要使用此类
 */

class AFURLSessionManager {
    //region 属性和构造函数
    private static final String TAG = "AFURLSessionManager";
    private AFURLSessionConfiguration Configuration;

    public AFURLSessionConfiguration getConfiguration() {
        return this.Configuration;
    }

    /**
     * Mutable through getHeader; its entries are added to each new request after Accept and
     * User-Agent, so a same-named entry replaces those values.
     */
    private Map<String, String> Header = new HashMap<>();

    public AFURLSessionManager(AFURLSessionConfiguration configuration) {
        this.Configuration = configuration != null ? configuration : AFURLSessionConfiguration.getDefaultSessionConfiguration();
    }

    public Map<String, String> getHeader() {
        return this.Header;
    }
    //endregion

    protected AFURLRequestSession initRequestWithMethod(String RequestUrl, String method) throws Exception {
        method = method.toUpperCase();

        // This static setting changes the default for every HttpURLConnection in the process; the
        // per-connection call below then applies the configured value.
        HttpURLConnection.setFollowRedirects(true);

        URL DataUrl = new URL(RequestUrl);
        HttpURLConnection HttpConnection = (HttpURLConnection) DataUrl.openConnection();
        HttpConnection.setRequestMethod(method);
        HttpConnection.setAllowUserInteraction(false);
        HttpConnection.setReadTimeout(this.Configuration.getTimeOut());
        HttpConnection.setConnectTimeout(this.Configuration.getTimeOut());
        HttpConnection.setUseCaches(this.Configuration.isUseCaches());

        if (this.Configuration.isKeepAlive()) {
            HttpConnection.setRequestProperty("connection", "Keep-Alive");
        }

        HttpConnection.setInstanceFollowRedirects(this.Configuration.isInstanceFollowRedirects());

        HttpConnection.setRequestProperty("Accept", Configuration.getAccept());
        HttpConnection.setRequestProperty("User-Agent", this.Configuration.getUserAgent());

        for (String key : this.Header.keySet()) {
            String val = this.Header.get(key);
            HttpConnection.setRequestProperty(key, val);
        }

        return new AFURLRequestSession(HttpConnection, this.Configuration);
    }

    protected AFURLResponseSession initResponseWithRequest(AFURLRequestSession request) throws Exception {
        HttpURLConnection HttpConnection = request.getHttpConnection();

        AFURLResponseSession response = new AFURLResponseSession(HttpConnection);

        // On failure only the status message is stored, and the body is not read.
        if (!response.isSuccess()) {
            response.setMessage(HttpConnection.getResponseMessage());
            return response;
        }

        StringBuilder sb = new StringBuilder();
        InputStream inputStream = HttpConnection.getInputStream();

        InputStreamReader reader = new InputStreamReader(inputStream, this.Configuration.getEncoding());
        char[] array = new char[1024];
        int len;

        // Reads 1,024 characters at a time in the configured encoding until read returns -1.
        while ((len = reader.read(array)) > 0) {
            String str = new String(array, 0, len);
            sb.append(str);
        }

        reader.close();

        HttpConnection.disconnect();

        response.setContent(sb.toString());

        return response;
    }
}
