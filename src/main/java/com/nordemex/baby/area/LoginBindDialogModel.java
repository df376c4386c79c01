/*
 * Shows a dialog for binding a phone number with an SMS code. layoutSubviews wires the views and
 * must run first, because it stores the dialog that every toast and dismiss uses. The code button
 * runs getCode, which checks the number, asks the server for a code and starts a resend countdown
 * on success. The confirm button runs BindPhone, which checks the number and code and posts them.
 * On success the dialog closes and the listener gets true; the cancel button closes it and reports
 * false.
 */
package com.nordemex.baby.area;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFValidateUtils;
import com.nordemex.ui.Dialog.ZFDialogFragmentModel;

public class LoginBindDialogModel extends ZFDialogFragmentModel implements View.OnClickListener {

    /**
     * Reports how the dialog closed: true once the server accepts the binding, false when the
     * cancel button dismisses it.
     */
    public interface OnDismissListener {public void OnResult(boolean isOK) ;}
    public OnDismissListener listener;

    EditText txtTel;
    EditText txtCode;
    Button btnCode;
    Button btnNo;
    Button btnYes;

    /**
     * Drives the countdown ticks, each posted one second apart on the looper of the thread that
     * builds this model.
     */
    Handler mHandler =  new Handler();
    /**
     * Seconds left before a new code can be requested. Each tick decrements it before showing it,
     * so starting from 60 the button reads 59 after the first second.
     */
    private int maxSecond ;

    /**
     * Kept from layoutSubviews and used as the toast context and for dismissing, so the click
     * handlers depend on layoutSubviews having run.
     */
    private Dialog mDialog;
    /**
     * Phone number that last got a code successfully. It stays null until then.
     */
    private String bindTel;

    @Override
    public void layoutSubviews(Dialog dialog,  View rootView) {
        mDialog = dialog;
        txtTel = rootView.findViewById(R.id.txt_tel);
        txtCode = rootView.findViewById(R.id.txt_code);
        btnCode = rootView.findViewById(R.id.btn_code);
        btnNo = rootView.findViewById(R.id.btn_no);
        btnYes = rootView.findViewById(R.id.btn_yes);
        btnCode.setOnClickListener(this);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);
        // Refills the phone box with the last number that got a code, or leaves it empty while
        // bindTel is null.
        txtTel.setText(bindTel);
    }

    /**
     * With true, starts a self-reposting tick that counts down and then restores the button. With
     * false, zeroes the counter so the next pending tick ends the countdown.
     */
    public void timeStart(boolean start){
        if (start){
            maxSecond = GlobalConfig.getExpired("BindTel",60);
            Runnable mRunnable = new Runnable() {
                public void run() {
                    maxSecond--;
                    btnCode.setText(maxSecond + "秒");
                    // Ending at zero or below re-enables the button and replaces the seconds text
                    // with the original label; otherwise the runnable schedules itself again.
                    if (maxSecond <= 0){
                        btnCode.setEnabled(true);
                        btnCode.setText("获取");
                    }else{
                        mHandler.postDelayed(this,1000);
                    }
                }
            };
            mHandler.postDelayed(mRunnable,1000);
        }else{
            // A tick still pending drops this to -1, hits the <= 0 branch and restores the button
            // within a second.
            maxSecond = 0;
        }
    }

    public void getCode() {
        final String tel = txtTel.getText().toString();
        if (ZFObjectUtils.isNullOrEmpty(tel)) {
            ZFDialogUtils.showToastCenter(mDialog.getContext(), "请输入手机号",  Toast.LENGTH_SHORT);
            return;
        }
        if (!ZFValidateUtils.isPhone(tel)) {
            ZFDialogUtils.showToastCenter(mDialog.getContext(), "手机号错误", Toast.LENGTH_SHORT);
            return;
        }
        txtCode.requestFocus();
        // Disabled before the request so repeated taps send nothing extra. It stays disabled
        // through the countdown on success and is re-enabled at once on failure.
        btnCode.setEnabled(false);

        ApiService.get_User_GetVerfCode(new Handler(),tel,GlobalConfig.TAG_VERF_NEW,new ApiCallback<String>(){
            @Override
            public void compliateFinish(boolean isOk, String val, String message) {
                if (isOk){
                    // The number is recorded only after the server confirms the code was sent.
                    bindTel = tel;
                    ZFDialogUtils.showToastCenter(mDialog.getContext(), "验证码已发送", Toast.LENGTH_SHORT);
                    timeStart(true);
                }else{
                    btnCode.setEnabled(true);
                    ZFDialogUtils.showToastCenter(mDialog.getContext(), message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Repeats getCode's phone checks, adds a non-empty code check, and stops at the first failure
     * with a toast.
     */
    public void BindPhone() {
        final String tel = txtTel.getText().toString();
        String code = txtCode.getText().toString();
        if (ZFObjectUtils.isNullOrEmpty(tel)) {
            ZFDialogUtils.showToastCenter(mDialog.getContext(), "请输入手机号",  Toast.LENGTH_SHORT);
            return;
        }
        if (!ZFValidateUtils.isPhone(tel)) {
            ZFDialogUtils.showToastCenter(mDialog.getContext(), "手机号错误", Toast.LENGTH_SHORT);
            return;
        }

        if (ZFObjectUtils.isNullOrEmpty(code)) {
            ZFDialogUtils.showToastCenter(mDialog.getContext(), "请输入验证码",  Toast.LENGTH_SHORT);
            return;
        }

        ApiService.post_User_BindTel(new Handler(),tel,code,new ApiCallback<Boolean>(){
            @Override
            public void compliateFinish(boolean isOk, Boolean val, String message) {
                if (isOk){
                    ZFDialogUtils.showToastCenter(mDialog.getContext(),"绑定成功",Toast.LENGTH_SHORT);
                    // Closes before notifying, so the listener runs with the dialog already
                    // dismissed. On failure the dialog stays open and shows the server's message.
                    mDialog.dismiss();
                    if (listener!=null){
                        listener.OnResult(true);
                    }
                }else{
                    ZFDialogUtils.showToastCenter(mDialog.getContext(), message, Toast.LENGTH_SHORT);
                }
            }
        });

    }

    @Override
    public int getLayoutID() {
        return R.layout.dialog_bind_tel;
    }

    @Override
    public void onClick(View view) {
        // Sends each of the three buttons to its action. Cancel dismisses and reports false
        // directly.
        switch (view.getId())
        {
            case R.id.btn_code:
                getCode();
                break;
            case R.id.btn_no:
                mDialog.dismiss();
                if (listener!=null){
                    listener.OnResult(false);
                }
                break;
            case R.id.btn_yes:
                BindPhone();
                break;
        }
    }
}
