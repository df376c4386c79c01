/*
 * Shows one timeline entry for audit and lets the user approve or reject it, then returns the
 * entry's timeline_no to the caller. The entry number arrives as an intent extra, is handed to the
 * header model, and is used by every request the screen makes. Each reload fetches the entry,
 * redraws the shared header view and sets which of the two buttons is enabled from the entry's
 * state. Approving posts the audit directly, while rejecting goes through the comment dialog, and
 * both paths end in CloseOk, which sets RESULT_OK and finishes.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Timeline.TimelineDetlHeadModel;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.ui.AddCommentDialog;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;

public class PersonAuditDetlActivity extends BasePopActivity {
    /**
     * Request code passed to startActivityForResult, so the caller can match the result in
     * onActivityResult and read the entry with getResultTimelineNo.
     */
    public static final int REQUEST_CODE = 32564;
    TimelineDetlHeadModel headModel;
    View headView;

    Button btnApprove;
    Button btnReject;

    BaseSmartRefreshLayout mRefresh;

    private String timeline_no;

    public static void startActivity(Activity activity, String timeline_no) {
        Intent intent = new Intent(activity, PersonAuditDetlActivity.class);
        intent.putExtra("timeline_no", timeline_no);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaudit_detl);

        timeline_no = getIntent().getStringExtra("timeline_no");

        toolTitle.setText("讯息审核");

        // The header model is set up before init because init starts the first reload, whose
        // callback lays out headView from this model.
        headModel = new TimelineDetlHeadModel();
        headModel.showState = true;
        headModel.setTimeline_no(timeline_no);

        init();
    }

    private void init() {
        btnApprove = findViewById(R.id.btn_approve);
        btnReject = findViewById(R.id.btn_reject);
        btnReject.setOnClickListener(this);
        btnApprove.setOnClickListener(this);

        LinearLayout vHead = findViewById(R.id.view_head);
        vHead.addView(headView = View.inflate(this, R.layout.head_timeline_detl, null));

        mRefresh = findViewById(R.id.refresh_main);
        // Load-more is turned off, so in practice only pull-to-refresh triggers reload, and both
        // listeners below do the same full reload.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.resetDefaultSetting();
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });

        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });
        // Starts the first fetch, and RefreshState(null) then disables both buttons until a
        // successful response sets them from the entry's state.
        reload(mRefresh);

        RefreshState(null);
    }

    public void reload(final RefreshLayout refreshlayout) {
        ApiService.get_Timeline_GetTimeline(new Handler(), timeline_no, new ApiCallback<ApiModelTimelineMstr>() {
            @Override
            public void compliateFinish(boolean succ, ApiModelTimelineMstr data, String msg) {
                // The refresh indicator is closed with a 500 ms delay on both success and failure,
                // so it never stays spinning.
                if(refreshlayout!=null) refreshlayout.finishRefresh(500);

                // On failure only a toast is shown and the buttons keep their previous enabled
                // state.
                if(!succ){
                    ZFDialogUtils.showToastCenter(PersonAuditDetlActivity.this, msg, Toast.LENGTH_SHORT);
                    return;
                }
                headModel.layoutSubviews(PersonAuditDetlActivity.this, headView);
                RefreshState(data);
            }
        });
    }

    /**
     * Maps the entry state to the buttons: no data disables both, rejected allows only approve,
     * approved allows only reject, and any other state allows both.
     */
    private void RefreshState(ApiModelTimelineMstr model) {
        if(model==null){
            btnApprove.setEnabled(false);
            btnReject.setEnabled(false);
        }else if(model.getEnum_timeline_state()== ApiModelTimelineMstr.State.reject.getValue()){
            btnApprove.setEnabled(true);
            btnReject.setEnabled(false);
        } else if(model.getEnum_timeline_state()== ApiModelTimelineMstr.State.approve.getValue()){
            btnApprove.setEnabled(false);
            btnReject.setEnabled(true);
        }else {
            btnApprove.setEnabled(true);
            btnReject.setEnabled(true);
        }
    }

    private void AddApprove() {
        // Sends a one-element array holding this entry with the approve flag true and no comment;
        // on success the screen closes with the approved result.
        ApiService.post_Timeline_AddAudit(new Handler(),
                new String[]{this.timeline_no}, true, null, new ApiCallback<Boolean>() {
                    @Override
                    public void compliateFinish(boolean succ, Boolean data, String msg) {
                        if (!succ) {
                            ZFDialogUtils.showToastCenter(PersonAuditDetlActivity.this, msg, Toast.LENGTH_SHORT);
                            return;
                        }
                        CloseOk(true);
                    }
                });
    }

    /**
     * Puts timeline_no into the result intent so the caller knows which entry changed, and
     * is_approve only selects the toast text.
     */
    public void CloseOk(boolean is_approve) {
        Intent intent = new Intent();
        intent.putExtra("timeline_no",timeline_no);
        setResult(RESULT_OK,intent);

        ZFDialogUtils.showToastCenter(this,is_approve?"已通过":"已退回",Toast.LENGTH_SHORT);
        finish();
    }

    public void AddReject() {
        // Rejecting goes through the comment dialog. The dialog calls onDismis only after the
        // rejection is posted, so CloseOk(false) does not run when it is closed unsent.
        AddCommentDialog dialog = new AddCommentDialog(this, AddCommentDialog.Type.RejectTimeline, this.timeline_no, null);
        dialog.dismisCallback = new AddCommentDialog.OnDismisCallback() {
            @Override
            public void onDismis() {
                CloseOk(false);
            }
        };
        dialog.show();
    }

    /**
     * The caller must pass the non-null result intent from onActivityResult, otherwise this
     * throws.
     */
    public static String getResultTimelineNo(Intent data) {
        return data.getStringExtra("timeline_no");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_reject:
                AddReject();
                break;
            case R.id.btn_approve:
                AddApprove();
                break;
            // Any other clicked view falls back to the base activity's handler.
            default:
                super.onClick(v);
                break;
        }
    }
}
