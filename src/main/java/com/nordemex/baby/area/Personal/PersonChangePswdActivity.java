package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.LoginActivity;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.hud.ZFProgressHUD;

/**
 * Changes the signed-in user's password and then sends the user back to the login screen. The
 * confirm button triggers Save, which reads the three fields, checks them locally and only then
 * posts the old and new password. A progress HUD covers the request and is dismissed whichever way
 * it ends. On success the stored token is reset, the login screen opens and this activity
 * finishes.
 */
public class PersonChangePswdActivity extends BasePopActivity {
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, PersonChangePswdActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_changepswd);

        toolTitle.setText("修改密码");

        init();
    }

    public void init() {
        Button btn = findViewById(R.id.btn_ok);
        btn.setOnClickListener(this);
    }

    /**
     * The fields are looked up on every call, so Save reads whatever is currently typed.
     */
    public void Save() {
        EditText txtOld = findViewById(R.id.txt_old);
        EditText txtNew1 = findViewById(R.id.txt_new1);
        EditText txtNew2 = findViewById(R.id.txt_new2);

        String old_pwd = txtOld.getText().toString();
        if(ZFObjectUtils.isNullOrEmpty(old_pwd)){
            ZFDialogUtils.showToastCenter(this,"请输入原密码",Toast.LENGTH_SHORT);
            return;
        }
        String new_pwd1 = txtNew1.getText().toString();
        if(ZFObjectUtils.isNullOrEmpty(new_pwd1)){
            ZFDialogUtils.showToastCenter(this,"请输入新密码",Toast.LENGTH_SHORT);
            return;
        }
        String new_pwd2 = txtNew2.getText().toString();
        if(ZFObjectUtils.isNullOrEmpty(new_pwd2)){
            ZFDialogUtils.showToastCenter(this,"请输入确认密码",Toast.LENGTH_SHORT);
            return;
        }

        // The checks run in a fixed order and the first one that fails sets the message; for
        // example an old password of "abc12" with "abc12" typed twice reports that nothing needs
        // changing, not that it is shorter than 6 characters.
        if(!new_pwd1.equals(new_pwd2)){
            ZFDialogUtils.showToastCenter(this,"两次密码不一致，请重新输入",Toast.LENGTH_SHORT);
            return;
        }

        if(old_pwd.equals(new_pwd1)) {
            ZFDialogUtils.showToastCenter(this,"新密码与旧密码一致，无需修改",Toast.LENGTH_SHORT);
            return;
        }

        if(new_pwd1.length()<6){
            ZFDialogUtils.showToastCenter(this,"新密码不可以少于6位",Toast.LENGTH_SHORT);
            return;
        }
        final ZFProgressHUD hud = ZFProgressHUD.create(this)
                .setStyle(ZFProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("请稍等...")
                .show();

        ApiService.post_User_ChangePswd(new Handler(), old_pwd, new_pwd1, new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean succ, Boolean data, String msg) {
            // The HUD is dismissed before the result is checked so it closes on failure too.
            hud.dismiss();

            if(!succ){
                ZFDialogUtils.showToastCenter(PersonChangePswdActivity.this,msg,Toast.LENGTH_SHORT);
                return;
            }
            ZFDialogUtils.showToastCenter(PersonChangePswdActivity.this,"修改成功",Toast.LENGTH_SHORT);
            // After a successful change the stored token is reset and the login screen is opened,
            // so the user has to sign in again.
            MyApplication.getInstance().setToken("", false);
            LoginActivity.startActivity(PersonChangePswdActivity.this);
            finish();
        }});
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                Save();
                break;
            default:
                super.onClick(v);
                break;
        }
    }
}
