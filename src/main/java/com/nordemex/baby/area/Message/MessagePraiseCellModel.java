/*
 * Binds one praise record to a list row: liker name, formatted time, a fixed caption, the praised
 * message's text, avatar and cover thumbnail. Tapping the row opens the timeline detail of the
 * praised message. praise must be set before layoutSubviews runs; MessagePraiseActivity sets it
 * when it builds each cell.
 */
package com.nordemex.baby.area.Message;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.area.Timeline.TimelineDetlActivity;
import com.nordemex.baby.library.api.model.ApiModelNoticePraise;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class MessagePraiseCellModel extends AdapterCellModel {

    public ApiModelNoticePraise praise;
    /**
     * Saved only for the click listener, which casts it to Activity, so the context passed to
     * layoutSubviews has to be an Activity.
     */
    Context mContext;

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_message_praise;
    }

    @Override
    public void layoutSubviews(Context ctx, final View view) {
        this.mContext = ctx;
        TextView lblName = view.findViewById(R.id.lbl_name);
        TextView lblTime = view.findViewById(R.id.lbl_time);
        ImageView viewAvatar = view.findViewById(R.id.img_avatar);
        ImageView viewCover = view.findViewById(R.id.img_cover);
        TextView lblComment = view.findViewById(R.id.lbl_comment);
        TextView lblText = view.findViewById(R.id.lbl_text);


        lblName.setText(praise.getPraise_user_name());
        // Formats the praise time as year, month and day, then a 24-hour hour and minute.
        lblTime.setText(ZFDateUtils.DspDate(praise.getPraise_time(), "yyyy-MM-dd HH:mm"));
        lblComment.setText("赞了这条消息");
        lblText.setText(praise.getMstr_text());

        HelperUI.setAvatarImage(viewAvatar, praise.getPraise_user_avatar_url());  //点赞者 头像
        HelperUI.setThumbsImage(viewCover, praise.getMstr_cover());            //被点赞的消息 封面

        // The listener is set again on every bind and replaces the old one, so a reused row view
        // opens the detail for whichever praise it was bound to last.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimelineDetlActivity.startActivity((Activity) mContext, praise.getMstr_no());
            }
        });
    }
}
