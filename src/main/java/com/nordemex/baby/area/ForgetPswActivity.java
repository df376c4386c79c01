/*
 * Runs the first step of password recovery: the user enters an account and its bound phone number,
 * requests a verification code, then submits that code. getCode fetches the account's info and
 * asks for a code only when the entered phone matches the bound one. It locks the inputs while the
 * requests are pending and starts a countdown on the code button once the code is sent.
 * verfOldPhone checks the code with the server and, on success, stops the countdown and opens
 * ForgetChangePswActivity with the account, phone and code as extras.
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
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFValidateUtils;

public class ForgetPswActivity extends BasePopActivity {
    EditText txtTel;
    EditText txtUid;

    EditText txtCode;
    Button btnCode;
    Button btnOk;
    /**
     * Handler that runs the countdown ticks; created with the activity, so it posts to the thread
     * that constructs it.
     */
    Handler mHandler=new Handler();

    /**
     * Selects TAG_VERF_NEW or TAG_VERF_OLD when a code is requested, and forms part of the
     * countdown tag.
     */
    private boolean isNew;
    /**
     * Request code passed to startActivityForResult by the static startActivity helper.
     */
    public static final int REQUEST_CODE=32558;

    public static void startActivity(Activity activity) {
        activity.startActivityForResult(new Intent(activity, ForgetPswActivity.class), REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_forget_psw);
        init();
    }

    public void init() {
        btnOk=findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCode= findViewById(R.id.btn_code);
        btnCode.setOnClickListener(this);
        txtTel= findViewById(R.id.txt_tel);
        txtUid= findViewById(R.id.txt_uid);
        txtCode= findViewById(R.id.txt_code);
        toolTitle.setText("忘记密码");
    }

    /**
     * Seconds left on the code button; the countdown runnable decrements it once per tick and
     * stops rescheduling once it is zero or below.
     */
    int maxSecond;
    public void timeStart(boolean isStart){
        // Tag passed to GlobalConfig.getExpired, e.g. "ChangeTelfalse" while isNew is false.
        String tag="ChangeTel"+isNew;
        if(isStart) {
            // The starting value comes from GlobalConfig.getExpired for this tag, with 60 as the
            // second argument. The first tick comes one second later and already shows one less,
            // e.g. 60 is displayed as "59秒".
            maxSecond = GlobalConfig.getExpired(tag, 60);
            Runnable runnable=new Runnable() {
                @Override
                public void run() {
                    maxSecond--;
                    btnCode.setText(maxSecond+"秒");
                    // When the count runs out, the button is re-enabled and relabelled; otherwise
                    // the same runnable reposts itself, giving one tick per second.
                    if(maxSecond<=0){
                        btnCode.setEnabled(true);
                        btnCode.setText("获取验证码");
                    }else{
                        mHandler.postDelayed(this,1000);
                    }
                }
            };
            mHandler.postDelayed(runnable,1000);
        }else{
            // Stopping only zeroes the count. The pending tick then decrements it to -1, takes the
            // <=0 branch, re-enables the button and does not repost.
            maxSecond=0;
        }
    }

    /**
     * Validation order is account, then phone presence, then phone format; each failure toasts and
     * returns before any field is locked.
     */
    public void getCode() {
        final String tell = txtTel.getText().toString();
        String uid = txtUid.getText().toString();
        if(ZFObjectUtils.isNullOrEmpty(uid)){
            ZFDialogUtils.showToastCenter(this,"请输入账号",Toast.LENGTH_SHORT);
            return;
        }
        if(ZFObjectUtils.isNullOrEmpty(tell)){
            ZFDialogUtils.showToastCenter(this,"请输入手机号",Toast.LENGTH_SHORT);
            return;
        }
        if(!ZFValidateUtils.isPhone(tell)){
            ZFDialogUtils.showToastCenter(this,"手机号错误",Toast.LENGTH_SHORT);
            return;
        }
        // The inputs and the code button are locked while the two chained requests run, and each
        // failure branch below unlocks all three.
        txtTel.setEnabled(false);
        btnCode.setEnabled(false);
        txtUid.setEnabled(false);
        ApiService.get_User_GetUserInfo_ForgetPws(new Handler(),uid, new ApiCallback<ApiModelUserInfo>() {
            @Override
            public void compliateFinish(boolean success, ApiModelUserInfo info, String msg) {
                if(!success){
                    btnCode.setEnabled(true);
                    txtTel.setEnabled(true);
                    txtUid.setEnabled(true);
                    ZFDialogUtils.showToastCenter(ForgetPswActivity.this,msg,Toast.LENGTH_SHORT);
                    return;
                }
                // The entered phone must equal the bound phone exactly as a string, so a
                // differently formatted but equivalent number is rejected here.
                if(!tell.equals(info.getUser_phone())){
                    btnCode.setEnabled(true);
                    txtTel.setEnabled(true);
                    txtUid.setEnabled(true);
                    ZFDialogUtils.showToastCenter(ForgetPswActivity.this,"账号与绑定的手机号不符",Toast.LENGTH_SHORT);
                    return;
                }
                // The code is requested only after the account lookup succeeds and the phone
                // matches, so this second call is nested inside the first callback.
                ApiService.get_User_GetVerfCode(new Handler(), tell, isNew ? GlobalConfig.TAG_VERF_NEW : GlobalConfig.TAG_VERF_OLD, new ApiCallback<String>() {
                    @Override
                    public void compliateFinish(boolean success, String s, String msg) {
                        if(!success){
                            btnCode.setEnabled(true);
                            txtTel.setEnabled(true);
                            txtUid.setEnabled(true);
                            ZFDialogUtils.showToastCenter(ForgetPswActivity.this,msg,Toast.LENGTH_SHORT);
                            return;
                        }
                        ZFDialogUtils.showToastCenter(ForgetPswActivity.this,"验证码已发送",Toast.LENGTH_SHORT);
                        // On success the phone and account fields stay disabled, so the values
                        // later sent to the next screen are the ones the code was sent for.
                        timeStart(true);
                    }
                });
            }
        });
    }

    public void verfOldPhone() {
        String code=txtCode.getText().toString();
        final String tel=txtTel.getText().toString();
        if(ZFObjectUtils.isNullOrEmpty(code)){
            ZFDialogUtils.showToastCenter(this,"请输入验证码",Toast.LENGTH_SHORT);
            return;
        }
        // Checks the code against the phone with TAG_VERF_OLD; the callback's token argument is
        // not read.
        ApiService.get_User_CheckVerfCode(new Handler(), tel, GlobalConfig.TAG_VERF_OLD, code, new ApiCallback<String>() {
            @Override
            public void compliateFinish(boolean success, String token, String msg) {
                if(!success){
                    ZFDialogUtils.showToastCenter(ForgetPswActivity.this,msg,Toast.LENGTH_SHORT);
                    return;
                }
                // Zeroes the countdown so the button resets on its next tick.
                timeStart(false);
                // The extras are reread from the fields at callback time, and their keys match
                // those ForgetChangePswActivity reads in onCreate. This activity is not finished,
                // so it stays beneath the next screen.
                Intent intent=new Intent(ForgetPswActivity.this,ForgetChangePswActivity.class);
                intent.putExtra("code",txtCode.getText().toString());
                intent.putExtra("tel",txtTel.getText().toString());
                intent.putExtra("uid",txtUid.getText().toString());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_code:
                getCode();
                break;
            case R.id.btn_ok:
                verfOldPhone();
                break;
            default:
                super.onClick(v);
        }
    }


}
