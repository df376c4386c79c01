/*
 * Video player activity that points the app's saved-video path at a "video" folder under the app
 * name each time it is created. A long press shows a one-item menu, and picking "save to phone"
 * downloads the current url with FileUtil.downFile. An IOException there shows a centered "save
 * failed" toast.
 */
package com.nordemex.baby.library.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.widget.Toast;

import com.xuan.library.activity.PlayerVideoActivity;
import com.xuan.library.utils.FileUtil;
import com.nordemex.baby.MyApplication;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.Dialog.ZFDialogBeanMenu;

import java.io.IOException;
import java.util.Arrays;

public class BasePlayerVideoActivity extends PlayerVideoActivity {
    private String[] desc_atte=new String[]{"保存到手机"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.setSaveVideoPath(FileUtil.getLocalPath("/" + MyApplication.getAppName() + "/video/"));
    }

    @Override
    public void onVideoLongClick() {
        super.onVideoLongClick();

        ZFDialogUtils.createDialogMenu(Arrays.asList(desc_atte),new ZFDialogBeanMenu.OnClickListener() {
            @Override
            public void onClick(Dialog dialog, int item) {
                // Negative indexes are ignored. Index 0 matches the only entry in desc_atte.
                if(item<0) return;
                switch (item){
                    case 0:
                        try {
                            FileUtil.downFile(BasePlayerVideoActivity.this,url);
                        } catch (IOException e) {
                            e.printStackTrace();
                            ZFDialogUtils.showToastCenter(BasePlayerVideoActivity.this, "保存失败", Toast.LENGTH_SHORT);
                        }
                        break;
                }
            }
        }).show(BasePlayerVideoActivity.this, "");
    }
}
