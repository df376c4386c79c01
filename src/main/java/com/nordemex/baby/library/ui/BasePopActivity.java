/*
 * Base for pop-up style activities. After each setContentView it finds the toolbar buttons inside
 * include_navbar and routes their clicks to onClick, where the left button closes the activity.
 * Image picking runs in three steps: PickImage stores a callback and requests camera and storage
 * permissions, a grant launches Matisse with REQUEST_CHOOSE_IMAGE, and onActivityResult passes the
 * chosen Uris to the stored callback. The WeChat request and response handlers do nothing.
 */
package com.nordemex.baby.library.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.nordemex.baby.R;
import com.nordemex.baby.library.core.MyGlideEngine;
import com.nordemex.core.utils.ZFAppUtils;
import com.nordemex.core.utils.ZFPermissionUtils;

import java.util.List;

/*
 * 将弹出式Activity相关操作放入以方便修改
 */

public class BasePopActivity extends BaseActivity implements View.OnClickListener, IWXAPIEventHandler {

    public Toolbar toolbar;
    public Button toolTitle;
    public Button toolLeft;
    public Button toolRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once here with the camera and both storage permissions, so PickImage works only
        // after onCreate.
        mPermissionCamera = new ZFPermissionUtils(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout passed here must contain include_navbar, since its children are looked up
        // without a null check.
        View vToolbar=findViewById(R.id.include_navbar);
        toolbar=vToolbar.findViewById(R.id.toolbar);

        toolLeft=vToolbar.findViewById(R.id.toolbar_left);
        toolTitle=vToolbar.findViewById(R.id.toolbar_title);
        toolRight=vToolbar.findViewById(R.id.toolbar_right);

        if(toolRight!=null){
            // The right button starts with no text; subclasses set a label when they need it.
            toolRight.setText("");
            toolRight.setOnClickListener(this);
        }

        if(toolTitle!=null) {
            toolTitle.setOnClickListener(this);
        }
        if(toolLeft!=null){
            toolLeft.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the left button is handled here. Subclasses that set title or right actions
        // override onClick.
        switch (v.getId()){
            case R.id.toolbar_left:
                finish();
                break;
        }
    }

    public interface OnPickImageCallback{void onResult(List<Uri> urls);}
    /**
     * Holds only the latest callback, so a second PickImage before a result arrives replaces the
     * first.
     */
    private OnPickImageCallback pickImageCallback;
    public final static int REQUEST_CHOOSE_IMAGE=8000;

    private ZFPermissionUtils mPermissionCamera;

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes leave the callback uncalled.
        if(requestCode==REQUEST_CHOOSE_IMAGE && resultCode==RESULT_OK){
            if(pickImageCallback!=null){
                List<Uri> mSelected = Matisse.obtainResult(data);
                pickImageCallback.onResult(mSelected);
            }
        }
    }

    /**
     * count becomes maxSelectable and covers images and videos together, since all MIME types are
     * allowed. For example, 9 lets the user pick up to nine items in total.
     */
    public void PickImage(final int count,OnPickImageCallback callback){
        pickImageCallback=callback;
        // 请求相机权限
        mPermissionCamera
                .callback(new ZFPermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted(List<String> grantedList) {
                        Matisse.from(BasePopActivity.this)
                                .choose(MimeType.allOf())
                                .countable(true) //是否显示选中张数，以角标显示
                                .maxSelectable(count) //最大可选择的item数量（包含图片和视频）
                                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                                .thumbnailScale(0.85f) //RecyclerView中的item显示的缩放比例
                                .imageEngine(new MyGlideEngine())//加载库需要实现该接口
                                .forResult(REQUEST_CHOOSE_IMAGE);
                    }

                    @Override
                    public void onDenied(List<String> permanentlyDeniedList, List<String> deniedList) {
                        // Only a permanent denial opens the app settings. A plain denial does
                        // nothing, so the next PickImage asks again.
                        if (permanentlyDeniedList.size() > 0) {
                            ZFAppUtils.startSettings(BasePopActivity.this);
                        }
                    }
                })
                .request();
    }
}
