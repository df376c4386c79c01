/*
 * Shows a card-binding dialog that takes a card number, posts it to the server and reports the
 * result to an optional listener. layoutSubviews must run first, because it stores the dialog and
 * wires the two buttons that the later methods rely on. Confirm validates the number and binds it,
 * closing the dialog only on success, while cancel closes it straight away. The listener receives
 * true after a successful bind and false on cancel.
 */
package com.nordemex.baby.area.Personal;

import android.app.Dialog;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.Dialog.ZFDialogFragmentModel;

public class PersonBindCardDialogModel extends ZFDialogFragmentModel implements View.OnClickListener {
    private Dialog mDialog;

    @Override
    public int getLayoutID() {
        return R.layout.dialog_bind_card;
    }

    Button btnNo;
    Button btnYes;
    EditText txtCard;

    /**
     * Optional; when null the dialog still closes but nobody is told the outcome.
     */
    public OnDismissListener listener;

    @Override
    public void layoutSubviews(Dialog dialog, View view) {
        mDialog = dialog;
        txtCard = view.findViewById(R.id.txt_card);
        btnNo = view.findViewById(R.id.btn_no);
        btnYes = view.findViewById(R.id.btn_yes);
        btnNo.setOnClickListener(this);
        btnYes.setOnClickListener(this);

    }

    public void BindCard() {

        String card = txtCard.getText().toString();
        // The check is on length only, so exactly 10 characters are needed; for example
        // "123456789" (9) is rejected with a toast and no request is sent.
        if (ZFObjectUtils.isNullOrEmpty(card) || card.length() != 10) {
            ZFDialogUtils.showToastTop(mDialog.getContext(), "请输入10位卡号", Toast.LENGTH_SHORT);
            return;
        }

        ApiService.post_User_BindCard(new Handler(), card, new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean succ, Boolean data, String msg) {
                // On a failed bind the dialog stays open, so the user can correct the number and
                // try again.
                if (!succ) {
                    ZFDialogUtils.showToastCenter(mDialog.getContext(), msg, Toast.LENGTH_SHORT);
                    return;
                }
                ZFDialogUtils.showToastCenter(mDialog.getContext(), "绑定成功", Toast.LENGTH_SHORT);
                mDialog.dismiss();
                if (listener != null) listener.OnResult(true);
            }
        });
    }

    public interface OnDismissListener {
        void OnResult(boolean is_success);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                BindCard();
                break;
            case R.id.btn_no:
                mDialog.dismiss();
                if (listener != null) listener.OnResult(false);
                break;
        }
    }

}
