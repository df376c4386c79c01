/*
 * Adapts an OkHttp Callback to an ApiCallback that receives a list. A network failure, an HTTP
 * error status, an unreadable body and a parsed reply are all reported through post to
 * compliateFinish. A parsed reply's success flag, content list and message pass on unchanged.
 */
package com.nordemex.baby.library.api.model;

import android.os.Handler;

import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.core.utils.ZFLogUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BaseListModelCallback<T> implements Callback
{
    private ApiCallback<List<T>> mCallBack;
    /**
     * The generic T is erased at runtime, so the element class is passed to the parser explicitly.
     */
    private Class<T> Clt;
    private Handler mHandler;
    public static final String TAG=BaseListModelCallback.class.getSimpleName();
    public BaseListModelCallback(Handler mHandler,ApiCallback<List<T>> callback,Class<T> clz)
    {
        this.mCallBack=callback;
        this.Clt=clz;
        this.mHandler=mHandler;
    }

    public void onFailure(Call call, IOException e)
    {
        ZFLogUtils.e(TAG,e.getMessage());
        post(false,null,"无法连接到服务器");
    }

    public void onResponse(Call call, Response response)
    {
        if (!response.isSuccessful()) {
            ZFLogUtils.e(TAG,response.message());
            // Closes the unread response so its connection is released. The success branch needs
            // no close, because string() reads the body fully and closes it.
            response.close();
            post(false,null,"服务器连接错误");
        } else {
            try
            {
                String str =response.body().string();
                BaseListModel<T> m=BaseListModel.fromJson(str,Clt);
                post(m.success,m.content,m.message);
            }
            catch (IOException ex)
            {
                ZFLogUtils.e(TAG,ex.getMessage());
                post(false,null,"资料错误");
            }

        }
    }

    /**
     * A null callback drops the result. A null handler runs compliateFinish on the thread OkHttp
     * calls back on; otherwise it runs on the Handler's thread.
     */
    private void post(final boolean succes,final  List<T> model,final  String err) {
        if (mCallBack == null) {
            return;
        } else if (mHandler == null) {
            mCallBack.compliateFinish(succes,model,err);
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallBack.compliateFinish(succes,model,err);

                }
            });
        }
    }
}
