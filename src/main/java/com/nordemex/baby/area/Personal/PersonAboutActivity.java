package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.WebActivity;
import com.nordemex.core.utils.ZFAppUtils;

public class PersonAboutActivity extends BasePopActivity {

    /**
     * Launch helper; it takes an Activity so the plain startActivity call works without adding a
     * new-task flag.
     */
    public static void startActivity(Activity context) {
        context.startActivity(new Intent(context, PersonAboutActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_about);
        toolTitle.setText("关于我们");

        TextView lbl_version = findViewById(R.id.lbl_version);
        TextView lbl_right = findViewById(R.id.lbl_right);
        TextView lbl_Updateversion = findViewById(R.id.lbl_Updateversion);
        View item_website = findViewById(R.id.item_website);
        View item_terms = findViewById(R.id.item_terms);
        View item_update = findViewById(R.id.item_update);

        // The activity itself is the click listener, so each of these row ids needs a case in
        // onClick or the tap falls through to super.
        item_website.setOnClickListener(this);
        item_terms.setOnClickListener(this);
        item_update.setOnClickListener(this);


        String version = ZFAppUtils.getAppVersionName(this);
        if (GlobalConfig.APP_DBG) {
            version += "." + ZFAppUtils.getAppVersionCode(this) + "(测试)";
        }

        lbl_Updateversion.setText(version);


        // The school edition label is used for AppPlatform.School and the parent edition label for
        // any other platform; lbl_version shows the plain version name, never the debug suffix.
        final String appPlatform = GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School ? "园丁版" : "家长版";
        lbl_version.setText(String.format("%s%s %s", getString(R.string.app_name),
                appPlatform,
                ZFAppUtils.getAppVersionName(this)));

        lbl_right.setText(getString(R.string.about_company) + "&" + getString(R.string.app_name));

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.item_website: {
                Uri uri = Uri.parse(GlobalConfig.getNordemexHost());
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            }
            break;
            case R.id.item_terms:
                WebActivity.startActivity(this, "服务条款", "file:///android_asset/用户协议.html");
                break;
            case R.id.item_update:
                UIUtils.checkVersion(this, true);
                break;

            default:
                super.onClick(v);
                break;
        }
    }
}
