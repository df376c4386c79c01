package com.nordemex.core.networking;

public interface AFReadFileCallBack {
    /**
     * currentTotalByte is the stream's available() value taken before reading starts.
     */
    void progress(int index, int currentReadByte, int currentTotalByte);
}
