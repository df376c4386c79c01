/*
 * Callback delivering one outcome: success flag, typed result, and message.
 */
package com.nordemex.baby.library.api;

public interface ApiCallback<T>
{
    public void compliateFinish(boolean isSuccess, T result, String msg);
}
