package com.nordemex.baby.area.Personal;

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
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFValidateUtils;

/**
 * Binds or changes the user's phone number through SMS verification codes. A user with no phone
 * starts in the new-number stage and binds directly. A user with a phone first proves ownership of
 * the old number, and the old number and its code are kept. The screen then switches to the
 * new-number stage and sends both pairs in one change request. isNew marks the stage and picks the
 * code tag, the button labels and the action on confirm, while maxSecond drives the resend
 * countdown run on mHandler.
 */
public class PersonChangeTelActivity extends BasePopActivity {
    Handler mHandler = new Handler();

    Button btnCode, btnOk;
    EditText txtTel, txtCode;
    /**
     * Seconds left on the resend countdown, shared between timeStart and the runnable it posts.
     */
    int maxSecond;

    /**
     * The real old number; the text field shows only the hidden form from the user cache.
     */
    private String old_tel;
    private boolean isNew;
    /**
     * Code entered for the old number in the first stage, kept so the later change request can
     * send it together with the new number's code.
     */
    private String old_code;
    public static final int REQUEST_CODE = 32558;

    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PersonChangeTelActivity.class);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_changetel);

        init();
    }

    public void init() {
        btnOk = findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(this);
        btnCode = findViewById(R.id.btn_code);
        btnCode.setOnClickListener(this);
        txtTel = findViewById(R.id.txt_tel);
        txtCode = findViewById(R.id.txt_code);

        // Assumes the current user is in the cache; a user with no phone starts directly in the
        // new-number stage.
        ApiModelUserInfo user = ApiModelUserInfo.Cache.get(MyApplication.getUid());
        if (ZFObjectUtils.isNullOrEmpty(user.getUser_phone())) {
            isNew = true;
        } else {
            old_tel = user.getUser_phone();
            txtTel.setText(user.getUser_HiddenPhone());
        }

        toolTitle.setText(isNew ? "绑定新手机号" : "更改手机号");

        Refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown runnable so it cannot touch the views after the activity
        // is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Entering the new-number stage clears both fields and unlocks the phone field, so the hidden
     * old number and the old code are not reused by mistake.
     */
    public void Refresh() {
        if (isNew) {
            txtTel.setEnabled(true);
            txtTel.setText("");
            txtCode.setText("");
            btnOk.setText("绑定新手机号");
        } else {
            txtTel.setEnabled(false);
            btnOk.setText("验证旧手机号");
        }
    }

    public void timeStart(boolean bStart) {
        // The tag differs by stage ("ChangeTelfalse" or "ChangeTeltrue"), so each stage gets its
        // own starting count from GlobalConfig.getExpired, called with 60.
        String tag = "ChangeTel" + isNew;
        if (bStart) {
            maxSecond = GlobalConfig.getExpired(tag, 60);
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    // Each tick subtracts one before showing the count, so a start of 60 first
                    // shows 59秒 one second after the code is sent, and the button is re-enabled
                    // once the count reaches 0.
                    maxSecond--;
                    btnCode.setText(maxSecond + "秒");
                    if (maxSecond <= 0) {
                        btnCode.setEnabled(true);
                        btnCode.setText("获取验证码");
                    } else mHandler.postDelayed(this, 1000);
                }
            };
            mHandler.postDelayed(r, 1000);
        } else {
            // Stopping only zeroes the count: the next tick drops it to -1, re-enables the code
            // button, resets its label and posts nothing more.
            maxSecond = 0;
        }
    }

    public void getCode() {
        // In the old-number stage the code goes to the stored old number and the field is not
        // read.
        String tel = old_tel;
        if (isNew) {
            tel = txtTel.getText().toString();
            if (ZFObjectUtils.isNullOrEmpty(tel)) {
                ZFDialogUtils.showToastCenter(this, "请输入新手机号", Toast.LENGTH_SHORT);
                return;
            }
            if (!ZFValidateUtils.isPhone(tel)) {
                ZFDialogUtils.showToastCenter(this, "手机号错误", Toast.LENGTH_SHORT);
                return;
            }

            if(tel.equals(old_tel)){
                ZFDialogUtils.showToastCenter(this, "新旧手机号一致，无需修改", Toast.LENGTH_SHORT);
                return;
            }
        }
        // Both controls are locked while the request runs; the code button stays locked until the
        // countdown ends, and on failure both are unlocked again, the phone field only in the
        // new-number stage.
        txtTel.setEnabled(false);
        btnCode.setEnabled(false);

        ApiService.get_User_GetVerfCode(new Handler(), tel, isNew ? GlobalConfig.TAG_VERF_NEW : GlobalConfig.TAG_VERF_OLD, new ApiCallback<String>() {
            @Override
            public void compliateFinish(boolean succ, String data, String msg) {
                if (!succ) {
                    btnCode.setEnabled(true);
                    if (isNew) txtTel.setEnabled(true);
                    ZFDialogUtils.showToastCenter(PersonChangeTelActivity.this, msg, Toast.LENGTH_SHORT);
                    return;
                }

                ZFDialogUtils.showToastCenter(PersonChangeTelActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
                timeStart(true);
            }
        });
    }

    public void verfOldPhone() {

        old_code = txtCode.getText().toString();
        if(ZFObjectUtils.isNullOrEmpty(old_code)){
            ZFDialogUtils.showToastCenter(this,"请输入验证码",Toast.LENGTH_SHORT);
            return;
        }

        ApiService.get_User_CheckVerfCode(new Handler(), old_tel, GlobalConfig.TAG_VERF_OLD, old_code, new ApiCallback<String>() {
            @Override
            public void compliateFinish(boolean succ, String data, String msg) {
                if (!succ) {
                    ZFDialogUtils.showToastCenter(PersonChangeTelActivity.this,msg,Toast.LENGTH_SHORT);
                    return;
                }
                // After the old number is verified the countdown is stopped so a code can be
                // requested at once for the new number, and the screen switches stage.
                timeStart(false);
                isNew = true;
                Refresh();

            }
        });
    }

    public void verfNewPhone() {
        String tel = txtTel.getText().toString();
        String code = txtCode.getText().toString();

        if(ZFObjectUtils.isNullOrEmpty(tel)){
            ZFDialogUtils.showToastCenter(this,"请输入新手机号",Toast.LENGTH_SHORT);
            return;
        }
        if(!ZFValidateUtils.isPhone(tel)){
            ZFDialogUtils.showToastCenter(this,"手机号错误",Toast.LENGTH_SHORT);
            return;
        }
        if(ZFObjectUtils.isNullOrEmpty(code)){
            ZFDialogUtils.showToastCenter(this,"请输入验证码",Toast.LENGTH_SHORT);
            return;
        }

        // The branch depends on whether an old number exists, not on isNew, because isNew is true
        // in both cases by now: with no old number the new one is simply bound.
        if(ZFObjectUtils.isNullOrEmpty(old_tel)){
            ApiService.post_User_BindTel(new Handler(), tel, code, new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean succ, Boolean data, String msg) {
                    if (!succ) {
                        ZFDialogUtils.showToastCenter(PersonChangeTelActivity.this,msg,Toast.LENGTH_SHORT);
                        return;
                    }
                    ZFDialogUtils.showToastCenter(PersonChangeTelActivity.this,"绑定成功",Toast.LENGTH_SHORT);
                    setResult(RESULT_OK, new Intent());
                    finish();
                }
            });
        }else{
            // With an old number, the change request carries both numbers and both codes, so
            // old_code must still hold the code from the first stage.
            if(tel.equals(old_tel)){
                ZFDialogUtils.showToastCenter(this,"新旧手机号一致，无需修改",Toast.LENGTH_SHORT);
                return;
            }

            ApiService.post_User_ChangeTel(new Handler(), old_tel, old_code, tel, code, new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean succ, Boolean data, String msg) {
                    if (!succ) {
                        ZFDialogUtils.showToastCenter(PersonChangeTelActivity.this,msg,Toast.LENGTH_SHORT);
                        return;
                    }
                    ZFDialogUtils.showToastCenter(PersonChangeTelActivity.this,"修改成功",Toast.LENGTH_SHORT);
                    setResult(RESULT_OK, new Intent());
                    finish();

                }
            });
        }
    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                // The confirm button runs whichever step belongs to the current stage.
                if(isNew) verfNewPhone();
                else verfOldPhone();
                break;
            case R.id.btn_code:
                getCode();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
