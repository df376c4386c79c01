/*
 * Holds the data for one personal-menu entry and binds it to a row view, attaching a click handler
 * that opens the matching screen. The row's label comes from Name, its icon from the drawable
 * resource id in Icon, and Key picks the destination when the row is tapped. Most keys start a
 * personal activity, some open a page through MyApplication.openUni, and "quit" returns to the
 * login screen.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.LoginActivity;

public class PersonHomeMenuModel {
    public int Icon;
    public String Name;
    public String Key;

    public void layoutSubviews(Context context, View view) {
        // The context must be an Activity, because the handlers start screens from it and "quit"
        // finishes it; any other context throws here.
        final Activity activity = (Activity) context;
        ImageView ivIcon = view.findViewById(R.id.iv_icon);
        TextView lblName = view.findViewById(R.id.lbl_name);
        lblName.setText(Name);

        ivIcon.setImageDrawable(ContextCompat.getDrawable(context, Icon));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A row with no key, or with a key not listed below, does nothing when tapped.
                if (Key == null) return;
                switch (Key) {
                    case "audit":
                        PersonAuditActivity.startActivity(activity);
                        break;
                    case "reject":
                        PersonRejectActivity.startActivity(activity);
                        break;
                    case "setting":
                        PersonSettingActivity.startActivity(activity);
                        break;
                    case "about":
                        PersonAboutActivity.startActivity(activity);
                        break;
                    case "address":
                        PersonAddressActivity.startActivity(activity);
                        break;
                    case "order":
                        // These entries open a page path under the app id constant through
                        // MyApplication.openUni instead of starting an activity, and "class_prod"
                        // reuses the "myprod" page with an extra query flag.
                        MyApplication.openUni(GlobalConfig.kUniBabyAppId,"pages/Order/EntityOrder");
                        break;
                    case "myprod":
                        MyApplication.openUni(GlobalConfig.kUniBabyAppId,"pagesProd/my_prod");
                        break;
                    case "class_prod":
                        MyApplication.openUni(GlobalConfig.kUniBabyAppId,"pagesProd/my_prod?is_classprod=1");
                        break;
                    case "quit":
                        // Opens the login screen with the flag set and finishes the hosting
                        // activity so it does not stay behind the login screen.
                        LoginActivity.startActivity(activity, true);
                        activity.finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
