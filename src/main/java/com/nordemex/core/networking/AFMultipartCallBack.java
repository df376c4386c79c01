package com.nordemex.core.networking;

/**
 * @param index 当前上传文件的序号
 * @param totalFile 上傳的文件个数
 * @param currentFileByte 当前文件已经上传/当前文件文件总大小
 *                        0-1.0 ,例如0.45代表45%
 */
public interface AFMultipartCallBack extends AFCallBack {
    /**
     * index starts at 0 and follows the map's iteration order. totalFile is the map size.
     */
    void progress(int index, int totalFile, float currentFileByte);
}
