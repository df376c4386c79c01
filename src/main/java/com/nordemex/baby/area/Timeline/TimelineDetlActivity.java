/*
 * Shows one timeline post in a pop-style screen and lets its author or an administrator delete it.
 * A caller starts it through startActivity with a timeline number. onCreate hands that number to a
 * CPDetlModel for the toolbar area and to a TimelineDetlHeadModel for the post header. reload
 * fetches the post, and only after a successful reply are both models laid out and the right
 * toolbar button shown or hidden. Deleting goes through a one-item menu; on success the screen
 * finishes with RESULT_OK and the same timeline number, which the caller reads with
 * getResultTimelineNo.
 */
package com.nordemex.baby.area.Timeline;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.core.CPDetlModel;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.Dialog.ZFDialogBeanMenu;

import java.util.ArrayList;
import java.util.List;

public class TimelineDetlActivity  extends BasePopActivity {
    /**
     * Request code passed to startActivityForResult; a caller's onActivityResult should match it
     * before calling getResultTimelineNo.
     */
    public static final int REQUEST_CODE = 0x7f3b;
    private String timeline_no;

    /**
     * Takes an Activity because the screen is started for a result; the timeline number travels as
     * the "timeline_no" extra that onCreate reads back.
     */
    public static void startActivity(Activity context, String timeline_no){
        Intent intent = new Intent(context, TimelineDetlActivity.class);
        intent.putExtra("timeline_no", timeline_no);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    CPDetlModel cpModel;
    TimelineDetlHeadModel headModel;
    View head;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline_detl);
        this.timeline_no = getIntent().getStringExtra("timeline_no");

        toolTitle.setText("班级圈");
        // Both models are keyed by the same timeline number. init must run after they exist,
        // because reload lays them out from its callback.
        cpModel = new CPDetlModel();
        cpModel.type = CPDetlModel.Type.Timeline;
        cpModel.no = timeline_no;
        this.headModel = new TimelineDetlHeadModel();
        this.headModel.setTimeline_no(timeline_no);
        init();
    }

    @Override
    public void onClick(View v)  {
        switch (v.getId()){
            case R.id.toolbar_left:
                finish();
                break;
        }
        // Separate check for the right toolbar button, which reload makes visible only for the
        // author or an administrator.
        switch (v.getId()){
            case R.id.toolbar_right:
                showDeleteMenu();
                break;
        }
    }

    public void init(){
        LinearLayout view_head = this.findViewById(R.id.view_head);
        // The header view is inflated and added once here and kept in head, so each later reload
        // lays out the same view instead of adding another.
        view_head.addView(head = View.inflate(this, R.layout.head_timeline_detl, null));
        reload();
    }

    public void reload(){
       
        ApiService.get_Timeline_GetTimeline(
                new Handler(),
                timeline_no,

                new ApiCallback<ApiModelTimelineMstr>(){
                    @Override
                    public void compliateFinish(boolean ok,final ApiModelTimelineMstr mstr, String msg) {
                       
                        // On failure only the server message is toasted; the models are not laid
                        // out and the right button keeps whatever visibility it had.
                        if(!ok){
                            ZFDialogUtils.showToastCenter(TimelineDetlActivity.this,  msg, Toast.LENGTH_SHORT);
                            return;
                        }

                        cpModel.layoutSubviews(TimelineDetlActivity.this, findViewById(R.id.toolbar_cp));
                        headModel.layoutSubviews(TimelineDetlActivity.this, head);
                       //admin或创建人才能看到删除
                        ApiModelUserInfo userInfo = ApiModelUserInfo.Cache.get(MyApplication.getUid());
                        // The author check compares the current uid with the post's author id;
                        // failing that, the cached user type must equal one of the two
                        // administrator labels.
                        if (MyApplication.getUid().equals(mstr.getAuthor_user_id())||userInfo.getUser_type().equals("管理员")||userInfo.getUser_type().equals("系统管理员")){
                            // setCompoundDrawables needs explicit bounds, so the icon's minimum
                            // size is applied first; a drawable without bounds would not be drawn.
                            Drawable drawable = getResources().getDrawable(R.mipmap.btn_set003);
                            drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
                            toolRight.setCompoundDrawables(null,null,drawable,null);
                            toolRight.setVisibility(View.VISIBLE);
                        }
                        else {
                            toolRight.setVisibility(View.GONE);
                        }

                    }
                });
    }

    public void showDeleteMenu(){
        List<String> items = new ArrayList<>();
        // The menu has only one entry, so position 0 is the delete action and any other position
        // is ignored.
        items.add("删除");

        ZFDialogUtils.createDialogMenu(
                items,
                new ZFDialogBeanMenu.OnClickListener() {
                    @Override
                    public void onClick(Dialog _d,int _position) {
                        
                       if(_position==0){
                            ApiService.post_Timeline_DeleteTimeline(
                                    new Handler(),
                                    timeline_no,
                                    new ApiCallback<Boolean>(){
                                        @Override
                                        public void compliateFinish(boolean ok, Boolean result, String msg) {
                                            if (!ok){
                                                ZFDialogUtils.showToastCenter(TimelineDetlActivity.this,  msg, Toast.LENGTH_SHORT);
                                                return;
                                            }
                                            // On success the timeline number is returned with
                                            // RESULT_OK so the caller can drop the post; on
                                            // failure the screen stays open with the server
                                            // message.
                                            ZFDialogUtils.showToastCenter(TimelineDetlActivity.this,  "删除完成", Toast.LENGTH_SHORT);
                                            Intent intent=new Intent();
                                            intent.putExtra("timeline_no",timeline_no);
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        }
                                    }
                            );
                        }

                    }
                }
        ).show(this,"");
    }


    /**
     * Reads back the extra set after a successful delete; data must be the Intent delivered with
     * RESULT_OK for REQUEST_CODE.
     */
    public static String getResultTimelineNo(Intent data){
        return data.getStringExtra("timeline_no");
    }

}
