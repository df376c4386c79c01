/*
 * Runs the second step of password recovery: it collects and confirms a new password, then submits
 * it with the account, phone number and verification code read from the intent extras. onCreate
 * reads the three extras before wiring the OK button, and tapping the button runs Save. Save
 * validates locally, shows a spinner and posts the change. On success it clears the stored token,
 * opens the login screen and finishes.
 */
package com.nordemex.baby.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.hud.ZFProgressHUD;

public class ForgetChangePswActivity extends BasePopActivity {
    /**
     * Account, phone and verification code from the previous step, read once in onCreate and sent
     * unchanged with the request; each is null when the starting intent lacks that extra.
     */
    private String uid;
    private String tel;
    private String code;

    public static void startActivity(Activity activity ) {
        activity.startActivity(new Intent(activity,ForgetChangePswActivity.class));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_forget_changepswd);
        uid=getIntent().getStringExtra("uid");
        tel=getIntent().getStringExtra("tel");
        code=getIntent().getStringExtra("code");
        toolTitle.setText("修改密码");
        init();
    }

    public void init(){
        Button btnOk= findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
    }
    /**
     * Checks run in order and stop at the first failure with a toast: both fields non-empty, then
     * equal, then at least 6 characters. For example, "12345" typed twice passes the first three
     * checks and is rejected only by the length check.
     */
    public void Save(){
        EditText txtNew1= findViewById(R.id.txt_new1);
        EditText txtNew2= findViewById(R.id.txt_new2);
        String pswdNew1=txtNew1.getText().toString();
        if(ZFObjectUtils.isNullOrEmpty(pswdNew1)){
            ZFDialogUtils.showToastCenter(this,"请输入新密码",Toast.LENGTH_SHORT);
            return;
        }
        String pswdNew2=txtNew2.getText().toString();
        if(ZFObjectUtils.isNullOrEmpty(pswdNew2)){
            ZFDialogUtils.showToastCenter(this,"请输入确认密码",Toast.LENGTH_SHORT);
            return;
        }
        if(!pswdNew1.equals(pswdNew2)){
            ZFDialogUtils.showToastCenter(this,"两次密码不一致，请重新输入",Toast.LENGTH_SHORT);
            return;
        }
        if(pswdNew1.length()<6){
            ZFDialogUtils.showToastCenter(this,"新密码不可以少于6位",Toast.LENGTH_SHORT);
            return;
        }
        final ZFProgressHUD hud= ZFProgressHUD.create(this)
                .setStyle(ZFProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍等...")
                .show();
        // The verification tag is always TAG_VERF_OLD, the same tag ForgetPswActivity.verfOldPhone
        // used to check the code.
        ApiService.post_User_ChangeForgetPswd(new Handler(), tel, GlobalConfig.TAG_VERF_OLD,code, uid, pswdNew1, new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean success, Boolean is, String msg) {
                // The spinner is dismissed before branching, so it closes on failure as well as on
                // success.
                hud.dismiss();
                if(!success){
                    ZFDialogUtils.showToastCenter(ForgetChangePswActivity.this,msg,Toast.LENGTH_SHORT);
                    return;
                }
                ZFDialogUtils.showToastCenter(ForgetChangePswActivity.this,"修改成功",Toast.LENGTH_SHORT);
                // Saving an empty token makes LoginActivity.init see no stored token, so the login
                // form is shown empty instead of being prefilled and submitted automatically.
                MyApplication.getInstance().setToken("",false);
                LoginActivity.startActivity(ForgetChangePswActivity.this);
                ForgetChangePswActivity.this.finish();
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_ok:
                //修改输入密码
                Save();
                break;
            default:
                super.onClick(v);
        }
    }
}
