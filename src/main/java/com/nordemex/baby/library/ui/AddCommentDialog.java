/*
 * Shows a bottom-anchored input dialog for writing a comment, replying to an existing comment, or
 * giving a rejection text, and posts that text to the server. The constructor stores the target
 * type and main record number and wraps the optional replied-to comment in an AddCommentModel.
 * That model lays out the view and, when Send is tapped, calls PostComment on the outer instance.
 * PostComment picks the API call from the Type and shows a progress HUD. When the call finishes,
 * it closes both the HUD and the dialog and runs dismisCallback only on success.
 */
package com.nordemex.baby.library.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.api.model.ApiModelNoticeComment;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.Dialog.ZFDialogFragment;
import com.nordemex.ui.Dialog.ZFDialogFragmentModel;
import com.nordemex.ui.hud.ZFProgressHUD;

public class AddCommentDialog {

    private Context mContext;

    private Type type;
    private String main_no;


    /**
     * At most one model field is set, chosen by the comment's runtime class. A null or unrelated
     * object leaves all three null, which hides the reply label and posts with a null comment
     * number.
     */
    public AddCommentDialog(Context context,Type type,String main_no,Object comment){
        mContext = context;
        this.type = type;
        this.main_no = main_no;

        AddCommentModel model = new AddCommentModel();
        if(comment instanceof ApiModelTimelineMstr.TimelineComment){
            model.timelineComment = (ApiModelTimelineMstr.TimelineComment) comment;
        }else if(comment instanceof ApiModelFoodMstr.FoodComment){
            model.foodComment = (ApiModelFoodMstr.FoodComment) comment;
        }else if(comment instanceof ApiModelNoticeComment){
            model.noticeComment = (ApiModelNoticeComment) comment;
        }

        fragment = new ZFDialogFragment(model);
        fragment.gravity = Gravity.BOTTOM;
    }

    public enum Type{
        FromTimeline,FromFood,RejectTimeline
    }
    public interface OnDismisCallback{
        void onDismis();
    }

    /**
     * Set by the caller before sending. It is invoked only after a successful post, never after a
     * failed one or a rejected empty text.
     */
    public OnDismisCallback dismisCallback;
    
    private ZFDialogFragment fragment;
    
    /**
     * mContext must be an Activity, or this cast throws ClassCastException. The fragment is shown
     * with an empty tag.
     */
    public void show() {
        Activity activity = (Activity) mContext;
        fragment.show(activity.getFragmentManager(), "");
    }
    
    /**
     * Empty text is refused with a toast before any request, and the dialog stays open. Otherwise
     * the Type alone picks the endpoint. In every branch the HUD and the dialog are dismissed
     * whether or not the post succeeded, and a failure toasts the server's message.
     */
    public void PostComment(final Dialog dialog, final String commentNo, String content) {
        if (ZFObjectUtils.isNullOrEmpty(content)) {
            ZFDialogUtils.showToastCenter(mContext, "请说点什么...", Toast.LENGTH_SHORT);
            return;
        }
        final ZFProgressHUD hud = ZFProgressHUD.create(mContext).setStyle(ZFProgressHUD.Style.SPIN_INDETERMINATE).setLabel("发送中...").show();

        if(type==Type.FromTimeline){

            ApiService.post_Timeline_AddComment(new Handler(), main_no, commentNo, content, new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean success, Boolean resp, String msg) {
                    hud.dismiss();
                    dialog.dismiss();
                    if(success==false){
                        ZFDialogUtils.showToastCenter(mContext,msg,Toast.LENGTH_SHORT);
                    }else{
                        if(dismisCallback!=null){
                            dismisCallback.onDismis();
                        }
                    }
                }
            });

        }else if(type==Type.FromFood){

            ApiService.post_Food_AddComment(new Handler(), main_no, commentNo, content, new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean success, Boolean resp, String msg) {
                    hud.dismiss();
                    dialog.dismiss();
                    if(success==false){
                        ZFDialogUtils.showToastCenter(mContext,msg,Toast.LENGTH_SHORT);
                    }else{
                        if(dismisCallback!=null){
                            dismisCallback.onDismis();
                        }
                    }
                }
            });

        }else if(type==Type.RejectTimeline){
            // This branch sends main_no as a one-element array, a false flag and the typed text.
            // commentNo is not used here.
            ApiService.post_Timeline_AddAudit(new Handler(), new String[]{main_no}, false, content, new ApiCallback<Boolean>() {
                @Override
                public void compliateFinish(boolean success, Boolean resp, String msg) {
                    hud.dismiss();
                    dialog.dismiss();
                    if(success==false){
                        ZFDialogUtils.showToastCenter(mContext,msg,Toast.LENGTH_SHORT);
                    }else{
                        if(dismisCallback!=null){
                            dismisCallback.onDismis();
                        }
                    }
                }
            });
        }
    }



    /**
     * An inner class, so its send button can call PostComment on the owning object and use its
     * context, type and main_no.
     */
    public class AddCommentModel extends ZFDialogFragmentModel{

        public ApiModelTimelineMstr.TimelineComment timelineComment;
        public ApiModelFoodMstr.FoodComment foodComment;
        public ApiModelNoticeComment noticeComment;

        @Override
        public int getLayoutID() {
            return R.layout.layout_addcomment;
        }
        /**
         * Kept from layoutSubviews so the click handler can hand the hosting dialog to
         * PostComment, which dismisses it when the request ends.
         */
        Dialog mDialog;
        @Override
        public void layoutSubviews(Dialog dialog, View view) {
            mDialog = dialog;
            final EditText editText=view.findViewById(R.id.txt_content);
            TextView txt_name=  view.findViewById(R.id.lbl_to) ;
            Button btn=view.findViewById(R.id.btn_send);
            editText.requestFocus();
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            // Checked in the same order as the send handler below (timeline, then food, then
            // notice). This way the label and the posted comment number always come from the same
            // comment.
            if(timelineComment!=null){
                txt_name.setText("回复  "+ timelineComment.getReply_user_name());
            }else if(foodComment!=null){
                txt_name.setText("回复  "+ foodComment.getReply_user_name());
            }else if(noticeComment!=null){
                txt_name.setText("回复  "+noticeComment.getReply_user_name());
            }else{
                txt_name.setVisibility(View.GONE);
            }
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (timelineComment!=null){
                        PostComment(mDialog,timelineComment.getComment_no(),editText.getText().toString());
                    }else if(foodComment!=null){
                        PostComment(mDialog,foodComment.getComment_no(),editText.getText().toString());
                    }else if(noticeComment!=null){
                        PostComment(mDialog, noticeComment.getComment_no(), editText.getText().toString());
                    }else{
                        PostComment(mDialog,null,editText.getText().toString());
                    }

                }
            }
            );
        }


		@Override
		public boolean isAutoShowKeyboard() {
			return true;
		}
    }
}
