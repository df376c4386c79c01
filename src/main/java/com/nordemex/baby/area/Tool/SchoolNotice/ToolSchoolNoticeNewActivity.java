/*
 * Composes and publishes a school notice using the text and attached files of the shared send
 * screen. The files are uploaded first, and the returned strings are posted together with the text
 * to the news service. Only a successful post returns RESULT_OK to the caller and closes the
 * screen, and that result is what makes the notice list reload.
 */
package com.nordemex.baby.area.Tool.SchoolNotice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.core.QiuniuHelper;
import com.nordemex.baby.library.ui.BaseSendActivity;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.hud.ZFProgressHUD;

import java.util.List;

public class ToolSchoolNoticeNewActivity extends BaseSendActivity {

    public static final int REQUEST_CODE = 32587;

    public int mUpload;
    public int mProgress;
    public int mSuccess;
    public String defaultSchool_id;

    /**
     * The school id travels as an intent extra and is read back in onCreate into defaultSchool_id,
     * which Save posts along with the notice.
     */
    public static void startActivity(Activity context, String school_id){
        Intent laucher = new Intent(context, ToolSchoolNoticeNewActivity.class);
        laucher.putExtra("school_id", school_id);
        context.startActivityForResult(laucher, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_schoolnotice_new);

        defaultSchool_id = getIntent().getStringExtra("school_id");

        toolTitle.setText("新公告");
        toolRight.setText("发布");

        // A notice has no video, recipient or student selection, so those parts of the shared send
        // screen are hidden.
        hiddenSendVideo(true);
        hiddenSendTo(true);
        hiddenSendToStud(true);
    }

    /**
     * 点击发送
     */
    public void Send(){
        String _text = getSendText();
        List<Uri> _uris = getSendFiles();

        // Empty or null text stops here before any upload starts, so attached files alone are not
        // enough.
        if(ZFObjectUtils.isNullOrEmpty(_text)){
            ZFDialogUtils.showToastCenter(this, "请输入内容", Toast.LENGTH_SHORT);
            return;
        }

        // The overlay is handed to the uploader with a maximum of 100 and stays open through the
        // post; it is dismissed in Save, or here if the upload fails.
        final ZFProgressHUD hud = ZFProgressHUD.create(this).setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE).setLabel("发布中...").setMaxProgress(100).show();
        QiuniuHelper.postFile(this, hud, _uris, new QiuniuHelper.OnPostCallback() {
            @Override
            public void onResult(boolean success, List<String> result) {
                if (!success) {
                    hud.dismiss();
                    ZFDialogUtils.showToastCenter(ToolSchoolNoticeNewActivity.this, "图片上传失败", Toast.LENGTH_SHORT);
                    return;
                }
                Save(hud, result);
            }
        });
    }
    public void Save(final ZFProgressHUD hud, List<String> files){
        ApiService.post_News_Add(new Handler(), defaultSchool_id, getSendText(), files, new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean success, Boolean result, String msg) {
                hud.dismiss();
                // On success the caller gets RESULT_OK and this screen closes; on failure the
                // screen stays open and shows the server message.
                if(success){
                    setResult(Activity.RESULT_OK, new Intent());
                    finish();
                    return;
                }
                ZFDialogUtils.showToastCenter(ToolSchoolNoticeNewActivity.this, msg, Toast.LENGTH_SHORT);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.toolbar_right:{
                Send();
                break;
            }
            default:{
                super.onClick(v);
                break;
            }
        }
    }

}
