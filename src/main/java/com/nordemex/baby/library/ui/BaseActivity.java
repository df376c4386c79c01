/*
 * Base activity that locks screens to portrait. On every resume, it warns when offline and, when
 * the permission check says so, asks for storage and camera permissions through
 * PermissionActivity. Subclasses can opt in to keyboard show and hide notifications and to views
 * that hide the keyboard when tapped.
 */
package com.nordemex.baby.library.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.xuan.library.activity.PermissionActivity;
import com.xuan.library.category.CheckPermission;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.core.utils.ZFKeyboardUtils;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class BaseActivity extends AppCompatActivity {

    private static final int REQUEST_CODE = 0;
    final static String[] PERMISSION = new String[]{
            WRITE_EXTERNAL_STORAGE,
            READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    //监听键盘

    public void AddKeyboardListener(){
        ZFKeyboardUtils.registerSoftInputChangedListener(this, new ZFKeyboardUtils.OnSoftInputChangedListener() {
            @Override
            public void onSoftInputChanged(int height) {
                // Heights above 200 count as shown: 180 reports hidden and 600 reports shown. The
                // raw height is passed on either way.
                KeyboardShowAndHidden(height>200?true:false,height);
            }
        });
    }
//键盘切换可重写此方法,isShow返回keyboardHeight返回键盘高
    public void KeyboardShowAndHidden(boolean isShow,int keyboardHeight ){

        System.out.println(">>>>>>keyboardHeight:"+keyboardHeight);
    };

//添加隐藏键盘事件

    public void AddHiddenKeyboardClick(View v){
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZFKeyboardUtils.hideSoftInput(BaseActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so an offline user sees the dialog again each time they return to
        // the screen.
        UIUtils.checkNetworkShow(this);

        if (checkPermission == null) {
            checkPermission = new CheckPermission(this);
        }
        // The checker is created once per activity. A true result starts the request screen, whose
        // outcome comes back in onActivityResult under REQUEST_CODE.
        if (checkPermission.permissionSet(PERMISSION)) {
            startPermissionActivity();
        }
    }
    private CheckPermission checkPermission;
    private void startPermissionActivity() {
        PermissionActivity.startActivityForResult(this, REQUEST_CODE, PERMISSION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1 from the permission screen closes this activity.
        if (requestCode == REQUEST_CODE && resultCode == 1) {
            finish();
        }
    }


}
