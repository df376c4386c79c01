/*
 * Binds one phonebook entry to a contact row and turns its call and SMS buttons into permission
 * requests. Once a permission is granted, the shared callback starts a call or the SMS composer
 * for the entry's phone number. layoutSubviews must run before onClick, because it sets the
 * context and creates both permission helpers.
 */
package com.nordemex.baby.area.Personal;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelPhonebook;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFAppUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.core.utils.ZFPermissionUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

import java.util.List;

public class PersonAddressCellModel extends AdapterCellModel implements View.OnClickListener {

    private Context mContext;
    public ApiModelPhonebook address;
    public boolean isPhoneHide;
    ZFPermissionUtils mPermissionCall;
    ZFPermissionUtils mPermissionSms;
    /**
     * One callback serves both helpers. It tells call from SMS by the first granted permission and
     * casts mContext to Activity, so the adapter must be built with an Activity context.
     */
    ZFPermissionUtils.PermissionCallback callback = new ZFPermissionUtils.PermissionCallback() {
        @Override
        public void onGranted(List<String> grantedPermissions) {
            Activity root = (Activity) mContext;
            String permission = grantedPermissions.get(0);
            //申请电话权限
            if (permission.equalsIgnoreCase(Manifest.permission.CALL_PHONE)) {
                // ACTION_CALL places the call directly instead of opening the dialer, which is why
                // CALL_PHONE has to be granted first.
                root.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + address.getUser_phone())));
            } else if (permission.equalsIgnoreCase(Manifest.permission.SEND_SMS)) {
                //申请短信权限
                root.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + address.getUser_phone())));
            }
        }

        @Override
        public void onDenied(List<String> grantedPermissions, List<String> deniedPermissions) {
            if (grantedPermissions.size() > 0) {
                //去系统设置
                ZFAppUtils.startSettings(mContext);
            }
        }


    };

    @Override
    public void layoutSubviews(Context context, View view) {

        mContext = context;

        // The helpers are recreated on every bind, so they refer to the context of the latest
        // layout pass.
        mPermissionCall = new ZFPermissionUtils(context, Manifest.permission.CALL_PHONE);
        mPermissionCall.callback(callback);

        mPermissionSms = new ZFPermissionUtils(context, Manifest.permission.SEND_SMS);
        mPermissionSms.callback(callback);

        ImageView iv_avatar = view.findViewById(R.id.iv_avatar);
        TextView lbl_name = view.findViewById(R.id.lbl_name);
        ImageButton btn_call = view.findViewById(R.id.btn_call);
        ImageButton btn_sms = view.findViewById(R.id.btn_sms);

        lbl_name.setText(address.getUser_name() + "  " + address.getUser_type());
        HelperUI.setAvatarImage(iv_avatar, address.getUser_avatar_url());

        // An empty or null phone number disables both buttons, while isPhoneHide below removes
        // them from the layout; both buttons follow that one flag, since the two visibility
        // expressions are equivalent.
        boolean phoneEnabled = !ZFObjectUtils.isNullOrEmpty(address.getUser_phone());
        btn_call.setEnabled(phoneEnabled);
        btn_sms.setEnabled(phoneEnabled);

        btn_call.setOnClickListener(this);
        btn_sms.setOnClickListener(this);

        btn_call.setVisibility(isPhoneHide ? View.GONE : View.VISIBLE);
        btn_sms.setVisibility(!isPhoneHide ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onClick(View v) {

        // The SIM check runs before either permission request, so without a SIM no permission
        // dialog appears at all.
        if (!HelperUI.hasSimCard(mContext)) {
            ZFDialogUtils.showToastCenter(mContext, "未安装SIM卡", Toast.LENGTH_SHORT);
            return;
        }

        switch (v.getId()) {
            case R.id.btn_call:
                mPermissionCall.request();
                break;
            case R.id.btn_sms:
                mPermissionSms.request();
                break;
        }
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_person_address;
    }


}
