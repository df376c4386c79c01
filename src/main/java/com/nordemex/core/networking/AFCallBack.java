/*
 * Receives an asynchronous request's result as either an exception or a response.
 */
package com.nordemex.core.networking;

public interface AFCallBack {
    void failure(Exception err);
    void success(AFURLResponseSession response);
}
