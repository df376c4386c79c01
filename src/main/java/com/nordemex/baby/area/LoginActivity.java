/*
 * Handles sign-in: it validates the account, the password and the agreement toggle, then obtains a
 * token or reuses the stored one. It then loads the user profile and admits only users whose type
 * fits the app platform. A user without a bound phone must complete the bind dialog first;
 * otherwise, or after a successful bind, gotoMain registers the push alias and opens MainActivity.
 * When a token is stored, the form is prefilled with a placeholder password and, unless the screen
 * was opened after quitting, login runs automatically.
 */
package com.nordemex.baby.area;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.BaseActivity;
import com.nordemex.baby.library.ui.WebActivity;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.Dialog.ZFDialogFragment;
import com.nordemex.ui.hud.ZFProgressHUD;

public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Placeholder shown in the password field instead of a real password; login recognises it and
     * reuses the stored token rather than sending it to the server.
     */
    private final String defaultPswd="********";
    TextView mTxtId;
    TextView mTxtPswd;
    Button mBtnLogin;
    Button btnRember;
    Button btnForget;
    Button btnProtocol;
    ZFDialogFragment bindTelfragment;
    /**
     * Static, so it carries the caller's choice into the new instance's init; it keeps its value
     * until the next call to the two-argument startActivity.
     */
    private static boolean is_quit;

    /**
     * 正常进入
     * @param activity
     */
    public static void startActivity(Activity activity) {
       startActivity(activity,false);
    }

    /**
     * 从退出进入
     * @param activity
     */
    public static void startActivity(Activity activity,boolean is_quit){
        LoginActivity.is_quit=is_quit;
        activity.startActivity(new Intent(activity,LoginActivity.class));
        // The caller is finished, so the login screen replaces the screen that opened it instead
        // of stacking above it.
        activity.finish();
    }

    private static View getRootView(Activity context)
    {
        // Returns the first child of the content frame, which is the root of the layout set by
        // setContentView, so it must be called after that call.
        return ((ViewGroup)context.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        AddHiddenKeyboardClick(getRootView(this));
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs a version check on every resume, including returns from other screens.
        UIUtils.checkVersion(this,false);
    }

    private void init() {
        mTxtId= findViewById(R.id.txt_id);
        mTxtPswd= findViewById(R.id.txt_pswd);
        mBtnLogin= findViewById(R.id.btn_login);
        btnRember= findViewById(R.id.btn_rember);
        btnForget= findViewById(R.id.btn_forget);
        TextView txt= findViewById(R.id.txt_protocol);
        btnProtocol= findViewById(R.id.btn_protocol);
        btnForget.setVisibility(View.VISIBLE);
        mBtnLogin.setOnClickListener(this);
        btnRember.setOnClickListener(this);
        btnForget.setOnClickListener(this);
        txt.setOnClickListener(this);
        btnProtocol.setOnClickListener(this);
        // The bind dialog is built once here and reused; its listener moves on to the main screen
        // only when binding reports success, so a failed bind leaves the user on this screen.
        LoginBindDialogModel model = new LoginBindDialogModel();
        model.listener=new LoginBindDialogModel.OnDismissListener() {
            @Override
            public void OnResult(boolean isSuccess) {
                if(isSuccess) {
                    //跳转主页
                    gotoMain();
                }
            }
        };
        bindTelfragment = new ZFDialogFragment(model);
        bindTelfragment.gravity = Gravity.CENTER;
        bindTelfragment.setCanceledOnTouchOutside(false);
        //设置默认满足条件
        mTxtId.setText(MyApplication.getUid());
        if(!ZFObjectUtils.isNullOrEmpty(MyApplication.getToken())){
            //自动填入密码,并自动登入
            mTxtPswd.setText(defaultPswd);
            btnRember.setSelected(true);
            btnProtocol.setSelected(true);
            // performClick goes through onClick to login, where the placeholder together with a
            // matching stored account selects the stored-token path.
            if(!is_quit) {
                mBtnLogin.performClick();
            }
        }
    }


    /**
     * 登入系统
     */
    public void login() {
        // Both fields are trimmed, so input that is only whitespace counts as empty.
        final String uid=mTxtId.getText().toString().trim();
        final String pswd=mTxtPswd.getText().toString().trim();
        if(uid.length()==0){
            ZFDialogUtils.showToastCenter(this,"请输入账号",Toast.LENGTH_SHORT);
            return;
        }else if(pswd.length()==0){
            ZFDialogUtils.showToastCenter(this,"请输入密码",Toast.LENGTH_SHORT);
            return;
        }
        if(!btnProtocol.isSelected()){
            ZFDialogUtils.showToastCenter(this,"请阅读并同意园宝通用户协议",Toast.LENGTH_SHORT);
            return;
        }
        final ZFProgressHUD hud= ZFProgressHUD.create(this)
                .setStyle(ZFProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("登陆中...")
                .show();
        // Remembered only when the typed account matches the stored one, ignoring case, and a
        // token is stored. If the placeholder is typed for a different account, it is sent to the
        // server as a literal password.
        boolean isRember=uid.equalsIgnoreCase(MyApplication.getUid()) && !ZFObjectUtils.isNullOrEmpty(MyApplication.getToken());
        if(pswd.equalsIgnoreCase(defaultPswd) && isRember){
            // Re-saves the existing token so that the current state of the remember toggle is
            // applied to it.
            MyApplication.getInstance().setToken(MyApplication.getToken(), btnRember.isSelected());
            getUser(hud);
        }else{
            ApiService.get_User_Token(new Handler(), uid, pswd, new ApiCallback<String>() {
                @Override
                public void compliateFinish(boolean success, String token, String msg) {
                    if(!success){
                        hud.dismiss();
                        ZFDialogUtils.showToastCenter(LoginActivity.this,msg,Toast.LENGTH_SHORT);
                        return;
                    }
                    // The account is stored only after the server accepts the credentials;
                    // gotoMain later reads it as the push alias.
                    MyApplication.getInstance().setUid(uid);
                    MyApplication.getInstance().setToken(token,btnRember.isSelected());
                    getUser(hud);
                }
            });
        }
    }

    private void getUser(final ZFProgressHUD hud){
        ApiService.get_User_GetUserInfo(new Handler(), new ApiCallback<ApiModelUserInfo>() {
            @Override
            public void compliateFinish(boolean success, ApiModelUserInfo model, String msg) {
                // The spinner is closed before any branch. A profile failure leaves the token that
                // was just saved in place.
                hud.dismiss();
                if (!success) {
                    ZFDialogUtils.showToastCenter(LoginActivity.this, msg, Toast.LENGTH_SHORT);
                    return;
                }

                String errmsg=String.format("当前账号为[%s]账号,登录失败",model.getUser_type());
                // Family builds accept only the "家长" user type and other builds reject it. For
                // example, a "家长" account on a non-Family build gets the error toast and stays on
                // this screen.
                if(GlobalConfig.getPlatform()== GlobalConfig.AppPlatform.Family){
                    if(!model.getUser_type().equals("家长")){
                        ZFDialogUtils.showToastCenter(LoginActivity.this, errmsg, Toast.LENGTH_SHORT);
                        return;
                    }
                }else{
                    if(model.getUser_type().equals("家长")){
                        ZFDialogUtils.showToastCenter(LoginActivity.this, errmsg, Toast.LENGTH_SHORT);
                        return;
                    }
                }
                // An empty phone opens the bind dialog, whose success listener then calls
                // gotoMain.
                if(ZFObjectUtils.isNullOrEmpty(model.getUser_phone())){
                    bindTelfragment.show(getFragmentManager(), "bindTel");
                }else{
                    gotoMain();
                }

            }
        });
    }

    public void gotoMain() {
        // Sets the push alias to the stored account with sequence 0, opens the main screen and
        // finishes this one, so Back does not return to login.
        JPushInterface.setAlias(LoginActivity.this, 0, MyApplication.getUid());
        startActivity(new Intent(LoginActivity.this, MainActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {
         switch (v.getId()){
             case R.id.btn_login:
                 //登入系统
                 login();
                 break;
             case R.id.btn_protocol:
                 // The agreement and remember buttons use their selected state as a checkbox;
                 // login requires the first, and the second is passed as the remember flag to
                 // setToken.
                 btnProtocol.setSelected(!btnProtocol.isSelected());
                 break;
             case R.id.btn_rember:
                 btnRember.setSelected(!btnRember.isSelected());
                 break;
             case R.id.txt_protocol:
                 //查看协议
                 WebActivity.startActivity(LoginActivity.this, "服务条款", "file:///android_asset/用户协议.html");
                 break;
             case R.id.btn_forget:
                 //跳转忘记密码页
                 startActivity(new Intent(LoginActivity.this,ForgetPswActivity.class));
                 break;
         }
    }


}
