/*
 * Holds the settings that AFURLSessionManager applies to each connection and that
 * AFURLRequestSession uses for bodies: Accept and User-Agent headers, keep-alive, caching,
 * redirect following, timeout, text encoding and serialization type.
 * getDefaultSessionConfiguration fills every field; an instance from the implicit constructor
 * starts with null strings, false flags and a zero timeout.
 */
package com.nordemex.core.networking;

/**
 * HTTP请求所用的数据,如GET,POST的Headers等相关内容
 */
public class AFURLSessionConfiguration {
    private String Accept;
    private String UserAgent;
    private boolean KeepAlive;
    private boolean UseCaches;
    private boolean InstanceFollowRedirects;
    /**
     * Milliseconds, applied to both the connect timeout and the read timeout; 0 means
     * HttpURLConnection waits indefinitely.
     */
    private int TimeOut;

    /**
     * Charset name used to encode every written body and form part and to decode the response
     * text.
     */
    private String Encoding;
    private AFSerializationType SerializationType;

    /**
     * 获取默认的配置文件内容
     */
    public static AFURLSessionConfiguration getDefaultSessionConfiguration() {
        AFURLSessionConfiguration configuration = new AFURLSessionConfiguration();
        configuration.Accept = "text/html,application/xhtml+xml,application/xml;q=0.9,image/webp,*/*;q=0.8";
        configuration.UserAgent = "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.84 Safari/537.36";
        configuration.KeepAlive = true;
        configuration.UseCaches = false;
        configuration.InstanceFollowRedirects = true;
        // 5 * 60 * 1000 = 300,000 ms, a five-minute limit for connecting and again for each read.
        configuration.TimeOut = 5 * 60 * 1000;
        configuration.Encoding = "utf-8";
        // JSON makes object POSTs and multipart text fields go through the JSON serializer.
        configuration.SerializationType = AFSerializationType.JSON;

        return configuration;
    }

    /**
     * 获取GET,POST请求头中的Accept
     */
    public String getAccept() {
        return this.Accept;
    }

    /**
     * 设置GET,POST请求头中的Accept
     */
    public void setAccept(String val) {
        this.Accept = val;
    }

    /**
     * 获取GET,POST请求头中的UserAgent
     */
    public String getUserAgent() {
        return this.UserAgent;
    }

    /**
     * 设置GET,POST请求头中的UserAgent
     */
    public void setUserAgent(String val) {
        this.UserAgent = val;
    }

    /**
     * 连接是否保持
     */
    public boolean isKeepAlive() {
        return this.KeepAlive;
    }

    /**
     * 连接是否保持
     */
    public void setKeepAlive(boolean val) {
        // When true the manager adds a 'connection: Keep-Alive' header; false adds nothing rather
        // than requesting a close.
        this.KeepAlive = val;
    }

    /**
     * 是否缓存
     */
    public boolean isUseCaches() {
        return this.UseCaches;
    }

    /**
     * 设置是否缓存
     */
    public void setUseCaches(boolean val) {
        this.UseCaches = val;
    }

    /**
     * 是否转向
     */
    public boolean isInstanceFollowRedirects() {
        return this.InstanceFollowRedirects;
    }

    /**
     * 设置是否转向
     */
    public void setInstanceFollowRedirects(boolean val) {
        this.InstanceFollowRedirects = val;
    }

    /**
     * 获取超时时间
     */
    public int getTimeOut() {
        return this.TimeOut;
    }

    /**
     * 设置超时时间
     */
    public void setTimeOut(int val) {
        this.TimeOut = val;
    }

    /**
     * 获取序列化类型
     */
    public AFSerializationType getSerializationType() {
        return this.SerializationType;
    }

    /**
     * 设置序列化类型
     */
    public void setSerializationType(AFSerializationType val) {
        this.SerializationType = val;
    }

    /**
     * 获取数据输入输出的编码类型
     */
    public String getEncoding() {
        return this.Encoding;
    }

    /**
     * 设置数据输入输出的编码类型
     */
    public void setEncoding(String val) {
        this.Encoding = val;
    }
}
