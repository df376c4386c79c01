/*
 * Fills one notice-comment row with the replying user's name and avatar, the comment text and
 * time, the quoted earlier comment when there is one, and the text and cover of the post it
 * belongs to. Tapping the row opens TimelineDetlActivity for the post's mstr_no. The reply button
 * opens AddCommentDialog for that post, with this comment passed along. Both handlers read
 * mContext, which is set only in layoutSubviews, so they depend on a layout pass having run with
 * an Activity context.
 */
package com.nordemex.baby.area.Message;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordemex.baby.R;
import com.nordemex.baby.area.Timeline.TimelineDetlActivity;
import com.nordemex.baby.library.api.model.ApiModelNoticeComment;
import com.nordemex.baby.library.ui.AddCommentDialog;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class MessageCommentCellModel extends AdapterCellModel {

    Context mContext;
    public ApiModelNoticeComment comment;

    @Override
    public int getCellLayoutID() {
        return R.layout.cell_message_comment;
    }

    @Override
    public void layoutSubviews(final Context context, View view) {
        mContext = context;
        TextView lblName = view.findViewById(R.id.lbl_name);
        TextView lblTime = view.findViewById(R.id.lbl_time);
        ImageView imgAvatar = view.findViewById(R.id.img_avatar);
        ImageView imgCover = view.findViewById(R.id.img_cover);
        TextView lblComment = view.findViewById(R.id.lbl_comment);
        TextView lblToComment = view.findViewById(R.id.lbl_tocomment);
        TextView lblText = view.findViewById(R.id.lbl_text);
        Button btnComment = view.findViewById(R.id.btn_comment);


        // The quoted line is hidden when to_comment_text is null or empty. Its text is still set
        // below in either case.
        if (ZFObjectUtils.isNullOrEmpty(comment.getTo_comment_text())) {
            lblToComment.setVisibility(View.GONE);
        } else {
            lblToComment.setVisibility(View.VISIBLE);
        }

        lblName.setText(comment.getReply_user_name());
        // The time is shown to the minute in year-month-day hour:minute form.
        lblTime.setText(ZFDateUtils.DspDate(comment.getComment_time(), "yyyy-MM-dd HH:mm"));
        lblComment.setText(comment.getComment_text());
        // Prefixes the quoted text with "我:" so it reads as the user's own earlier comment.
        lblToComment.setText("我:" + comment.getTo_comment_text());
        lblText.setText(comment.getMstr_text());

        HelperUI.setAvatarImage(imgAvatar, comment.getReply_user_avatar_url());
        HelperUI.setThumbsImage(imgCover, comment.getMstr_cover());

        //打开时间轴
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mContext is cast to Activity, so the cell must be laid out with an Activity
                // context.
                TimelineDetlActivity.startActivity((Activity) mContext, comment.getMstr_no());
            }
        });

        //回复评论
        btnComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddComment();
            }
        });
    }


    public void AddComment() {
        // Opens the dialog with the FromTimeline type, the post number and this comment.
        AddCommentDialog dialog = new AddCommentDialog(mContext, AddCommentDialog.Type.FromTimeline, comment.getMstr_no(), comment);
        dialog.show();
    }
}
