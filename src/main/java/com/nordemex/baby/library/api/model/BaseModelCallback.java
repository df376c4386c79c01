/*
 * Adapts an OkHttp Callback to an ApiCallback that receives a single object of type T. A network
 * failure, an HTTP error status and an unreadable body become a false result with a null model. A
 * successful body goes through BaseModel.fromJson, and its success flag, content and message pass
 * on unchanged.
 */
package com.nordemex.baby.library.api.model;

import android.os.Handler;

import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.core.utils.ZFLogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class BaseModelCallback<T> implements Callback
{
    private ApiCallback<T> mCallBack;
    /**
     * The generic T is erased at runtime, so the target class is passed to the parser explicitly.
     */
    private Class<T> Clt;
    private Handler mHandler;

    public static final String TAG=BaseModelCallback.class.getSimpleName();

    public BaseModelCallback(Handler mHandler,ApiCallback<T> callback,Class<T> clz)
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
            // Closes the unread response so its connection is released; string() in the success
            // branch closes the body itself.
            response.close();
            post(false,null,"服务器连接错误");
        } else {
            try {
                String str =response.body().string();
                BaseModel<T> m=BaseModel.fromJson(str,Clt);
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
     * The parameters are final so the Runnable can capture them. The result is delivered on the
     * Handler's thread when a Handler was given, and on OkHttp's callback thread otherwise.
     */
    private void post(final boolean succes, final T model, final String err)
    {
       if (mCallBack==null) {return;}
       else if (mHandler==null) { mCallBack.compliateFinish(succes,model,err); }
       else{
           mHandler.post(new Runnable() {
               @Override
               public void run() {
                   mCallBack.compliateFinish(succes, model, err);
               }
           });
       }
    }
}
