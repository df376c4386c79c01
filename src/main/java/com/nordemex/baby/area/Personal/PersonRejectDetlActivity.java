/*
 * Detail screen for one timeline post. It receives the post's timeline number as an extra and is
 * started for a result under REQUEST_CODE. reload sends two independent requests. One fetches the
 * post, shows the edit/delete toolbar only in the reject state, and lays out the header model
 * again. The other fetches the post's reject remarks and hands them to the refresh layout as one
 * list with no paging. The timeline number must be read in onCreate before init, because init
 * starts the first reload.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Timeline.TimelineDetlHeadModel;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class PersonRejectDetlActivity extends BasePopActivity {
    /**
     * Callers compare this code in onActivityResult to tell this screen's result apart from
     * others.
     */
    public static final int REQUEST_CODE = 32565;

    public static void startActivity(Activity mContext,  String timeline_no) {
        Intent intent = new Intent(mContext, PersonRejectDetlActivity.class);
        // The "timeline_no" key must match the one read in onCreate.
        intent.putExtra("timeline_no", timeline_no);
        mContext.startActivityForResult(intent, REQUEST_CODE);
    }

    private String timeline_no;
    View headView;
    TimelineDetlHeadModel headModel;
    RecyclerView mListView;
    RecyclerAdapterGeneric<RemkCellModel> mListViewAdapter;
    BaseSmartRefreshLayout mRefresh;
    View bottomTool;
    Button btnEdit,btnDelete;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personreject_detl);

        // This is null if the screen was started without the extra, and that null is passed on to
        // both requests.
        timeline_no=getIntent().getStringExtra("timeline_no");

        toolTitle.setText("退回查询");

        headModel = new TimelineDetlHeadModel();
        headModel.showState = true;
        // The header model gets the timeline number here, but it is drawn only later, from
        // reload's success path.
        headModel.setTimeline_no(timeline_no);

        init();
    }

    private void init() {
        bottomTool = findViewById(R.id.bottom_toolbar);
        btnEdit = findViewById(R.id.btn_edit);
        btnDelete = findViewById(R.id.btn_delete);
        btnEdit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);

        LinearLayout view_head = findViewById(R.id.view_head);
        // The header is inflated with no parent and then attached to view_head. headView is kept
        // so each reload can lay it out again.
        headView = View.inflate(this, R.layout.head_timeline_detl, null);
        view_head.addView(headView);

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // A load size of 0 and disabled load-more mean the remarks arrive in one response. Every
        // reload fetches the full list again.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });

        // The first load passes mRefresh as the layout, so its failure shows a toast just as a
        // pull-to-refresh would.
        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshlayout) {
        // The two requests are not chained, so either callback may finish first. The header,
        // toolbar and remark list update independently.
        ApiService.get_Timeline_GetTimeline(new Handler(), timeline_no, new ApiCallback<ApiModelTimelineMstr>() {
            @Override
            public void compliateFinish(boolean success, ApiModelTimelineMstr mstr, String errorMsg) {
                if (!success) {
                    // On failure the toolbar and header keep whatever state they had before.
                    ZFDialogUtils.showToastCenter(PersonRejectDetlActivity.this, errorMsg, Toast.LENGTH_SHORT);
                } else {
                    // Edit and delete are offered only while the post is in the reject state. Any
                    // other state hides the toolbar with GONE, so it takes up no space.
                    boolean rejectVisable=mstr.getEnum_timeline_state() == ApiModelTimelineMstr.State.reject.getValue();
                    bottomTool.setVisibility(rejectVisable? View.VISIBLE:View.GONE);
                    //刷新时间轴头部布局
                    headModel.layoutSubviews(PersonRejectDetlActivity.this, headView);
                }
            }
        });

        ApiService.get_Timeline_GetTimelineReject(new Handler(), timeline_no, new ApiCallback<List<ApiModelTimelineMstr.TimelineReject>>() {

            @Override
            public void compliateFinish(boolean success, List<ApiModelTimelineMstr.TimelineReject> data, String errorMsg) {
                if (!success) {
                    if (refreshlayout != null)
                        ZFDialogUtils.showToastCenter(PersonRejectDetlActivity.this, errorMsg, Toast.LENGTH_SHORT);
                    // A null last item is passed every time, because this list has no paging key.
                    mRefresh.notifyDataSetChanged(refreshlayout, null, null);
                } else {
                    // Each reject entry becomes one remark row, in the order the server sent them.
                    List<RemkCellModel> items = Linq4j.asEnumerable(data).select(new Function1<ApiModelTimelineMstr.TimelineReject, RemkCellModel>() {
                        @Override
                        public RemkCellModel apply(ApiModelTimelineMstr.TimelineReject s) {
                            RemkCellModel remkCellModel = new RemkCellModel();
                            remkCellModel.reject = s;
                            return remkCellModel;
                        }
                    }).toList();
                    mRefresh.notifyDataSetChanged(refreshlayout, null, items);
                }
            }

        });
    }

    /**
     * This is a non-static inner class, so each row holds a reference to this activity. It renders
     * one reject entry: reviewer name, audit time and remark.
     */
    public class RemkCellModel extends AdapterCellModel {
        ApiModelTimelineMstr.TimelineReject reject;

        @Override
        public int getCellLayoutID() {
            return R.layout.cell_reject_remk;
        }

        @Override
        public void layoutSubviews(Context context, View view) {
            TextView lbl_name = view.findViewById(R.id.lbl_name);
            TextView lbl_time = view.findViewById(R.id.lbl_time);
            TextView lbl_remk = view.findViewById(R.id.lbl_text);

            lbl_name.setText(reject.getAudit_user_name());
            // An entry with no audit time shows an empty label instead of being formatted.
            // Otherwise the time is shown as date plus 24-hour hour and minute.
            if (reject.getAudit_time()!=null)
                lbl_time.setText(ZFDateUtils.DspDate(reject.getAudit_time(), "yyyy-MM-dd HH:mm"));
            else lbl_time.setText("");
            lbl_remk.setText(reject.getRemk());
        }
    }
}
