package com.nordemex.plugin.glide;

/**
 * Comments：ZFGlideListener - 拦截器进度监听器
 */
public interface ZFGlideListener {
    /**
     * 获取请求的真实进度
     * @param totalBytesRead 当前进度
     * @param fullLength 总进度
     */
    public void onProgress(long totalBytesRead, long fullLength);
}
