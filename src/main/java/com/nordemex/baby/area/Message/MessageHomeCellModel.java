/*
 * Fills one notice row in the message list and sends taps to a screen chosen by the notice action.
 * layoutSubviews shows the type, text and date and picks an icon. It then wires the card to
 * openDetl and the delete button to the owning MessageHomeFragment. openDetl opens the check
 * screen, the bill screen, or a WebActivity page for school news, birthdays or plain HTML, and any
 * other action does nothing. mContext is captured during layout and cast to Activity when a tap
 * opens a screen.
 */
package com.nordemex.baby.area.Message;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MyBill.ToolMyBillPayActivity;
import com.nordemex.baby.area.Tool.MyCheck.ToolMyCheckActivity;
import com.nordemex.baby.library.api.model.ApiModelNoticeMstr;
import com.nordemex.baby.library.ui.WebActivity;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class MessageHomeCellModel extends AdapterCellModel {
    private Context mContext;

    /**
     * May be left null. The delete button then does nothing.
     */
    public MessageHomeFragment fragment;
    public ApiModelNoticeMstr mstr;



    @Override
    public int getCellLayoutID() {
        return R.layout.cell_message_home;
    }

    @Override
    public void layoutSubviews(Context context, View view) {
        mContext = context;

        TextView lblType = view.findViewById(R.id.lbl_type);
        TextView lblTime = view.findViewById(R.id.lbl_time);
        TextView lblText = view.findViewById(R.id.lbl_text);
        ImageView ivType = view.findViewById(R.id.iv_type);
        CardView cardMain =view.findViewById(R.id.card_main);
        Button btnDelete = view.findViewById(R.id.btn_delete);

        lblType.setText(mstr.getNotice_type());
        lblText.setText(mstr.getNotice_text());
        // The publish time is shown as a date only, with no time of day.
        lblTime.setText(ZFDateUtils.DspDate(mstr.getPublic_time(), "yyyy-MM-dd"));

        //事件类型 统一用图片显示
        if (mstr.getAction() == ApiModelNoticeMstr.Action.StudCheck) {
            ivType.setImageResource(R.mipmap.btn_check);
        } else if (mstr.getAction() == ApiModelNoticeMstr.Action.StudBill) {
            ivType.setImageResource(R.mipmap.btn_pay);
        } else {
            ivType.setImageResource(R.mipmap.btn_notice);
        }

        cardMain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetl();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragment != null) {
                    // Passes this cell back so the fragment can tell which row to delete.
                    fragment.DeleteItem(MessageHomeCellModel.this);
                }
            }
        });

    }

    /**
     * Actions not matched below open nothing when tapped.
     */
    public void openDetl() {
        if (mstr.getAction() == ApiModelNoticeMstr.Action.StudCheck) {
            // For check and bill notices, scheme_url is passed straight to the target screen.
            ToolMyCheckActivity.startActivity((Activity) mContext, mstr.getScheme_url());
        } else if (mstr.getAction() == ApiModelNoticeMstr.Action.StudBill) {
            ToolMyBillPayActivity.startActivity((Activity) mContext, mstr.getScheme_url());
        } else if (mstr.getAction() == ApiModelNoticeMstr.Action.SchoolNews) {
            // For school news, scheme_url is turned into a page address by
            // GlobalConfig.getNewsUrl, and the title is fixed.
            WebActivity.startActivity((Activity) mContext, "校园公告", GlobalConfig.getNewsUrl(mstr.getScheme_url()));
        } else if (mstr.getAction() == ApiModelNoticeMstr.Action.StudBirthTeacher || mstr.getAction() == ApiModelNoticeMstr.Action.StudBirthPatriarch) {
            // Both birthday actions open the same page, built from notice_no rather than
            // scheme_url.
            WebActivity.startActivity((Activity) mContext, "生日提醒", GlobalConfig.getStudBirthUrl(mstr.getNotice_no()));
        } else if (mstr.getAction() == ApiModelNoticeMstr.Action.Html) {
            // For HTML notices, notice_type becomes the page title and scheme_url is loaded as
            // given.
            WebActivity.startActivity((Activity) mContext, mstr.getNotice_type(), mstr.getScheme_url());
        }
    }
}
