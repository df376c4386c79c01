/*
 * Shows the class timeline as a paged list and lets the user open a page for writing a new post.
 * init sets whether the new-post button is shown, builds a vertical RecyclerView whose adapter is
 * bound to mRefresh, and starts the first load. reload uses the last loaded item as a paging
 * cursor, maps each returned record to a cell model and passes the rows to mRefresh. A new post is
 * written in a mini-app page opened through DCUniMPSDK. onActivityResult either redraws the rows
 * or reloads them, depending on which page returned.
 */
package com.nordemex.baby.area.Tool.ClassTimeline;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Timeline.TimelineDetlActivity;
import com.nordemex.baby.area.Timeline.TimelineHomeCellModel;
import com.nordemex.baby.area.Timeline.TimelineNewActivity;
import com.nordemex.baby.area.Tool.BaseToolActivity;
import com.nordemex.baby.area.Tool.MySplashView;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

/**
 * The new-post button is the only view this activity handles in onClick; every other click goes to
 * BaseToolActivity.
 */
public class ToolClassTimelineActivity extends BaseToolActivity {

    public static final String TAG = "ToolSchoolNoticeActivity";

    /**
     * Holds the list's paging state and is used by init, reload and onActivityResult. reload reads
     * it directly, whichever RefreshLayout triggered the load.
     */
    BaseSmartRefreshLayout mRefresh;
    RecyclerView mListView;

    /**
     * Bound to mRefresh in init, so row changes made through mRefresh reach this adapter.
     */
    RecyclerAdapterGeneric<TimelineHomeCellModel> mListViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tool_classtimeline);

        // Runs after setContentView, because init looks up views from that layout.
        init();
    }


    public void init() {

        ImageButton btn_action = findViewById(R.id.btn_new);
        btn_action.setOnClickListener(this);

        // On the School platform, users whose cached user_type equals one fixed value get no
        // new-post button. Every other user type, and every other platform, gets the button. The
        // comparison calls equals on the cached type, so a cached record with a non-null type must
        // exist for the current uid.
        if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School) {
            ApiModelUserInfo info = ApiModelUserInfo.Cache.get(MyApplication.getUid());
            if (info.getUser_type().equals("保育员")) {
                btn_action.setVisibility(View.GONE);
            } else {
                btn_action.setVisibility(View.VISIBLE);
            }
        } else {
            btn_action.setVisibility(View.VISIBLE);
        }


        //内容列表
        mListView = findViewById(R.id.list_main);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(this, 15));

        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // The adapter is bound before the listeners and before the first reload, so the first
        // results already have an adapter to fill.
        mRefresh.bindAdapter(mListViewAdapter);
        // Pull-to-refresh and load-more both call the same reload. Which page gets fetched depends
        // only on what mRefresh.lastOrDefault returns for the layout that fired.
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


        // The first load passes mRefresh itself, so refreshLayout is non-null and a failure here
        // also shows a toast.
        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshLayout) {

        // Paging cursor: when lastOrDefault returns an item, its timeline_public_no is sent. When
        // it returns null, null is sent, which asks for the first page. The request size comes
        // from mRefresh.getLoadMax.
        final TimelineHomeCellModel lastItem = mRefresh.lastOrDefault(refreshLayout);

        ApiService.get_Timeline_GetTimelines(new Handler(), lastItem == null ? null : lastItem.getMstr().getTimeline_public_no(),
                getStud_id(), getSchool_id(),
                mRefresh.getLoadMax(),
                new ApiCallback<List<ApiModelTimelineMstr>>() {
                    @Override
                    public void compliateFinish(boolean isOK, List<ApiModelTimelineMstr> arrayList, String message) {
                        // A toast is shown only when a layout triggered the call. mRefresh is
                        // still notified with the same cursor and a null list, so every finished
                        // request reaches it, including a failed one.
                        if (isOK == false) {
                            if (refreshLayout != null) {
                                ZFDialogUtils.showToastCenter(ToolClassTimelineActivity.this, message, Toast.LENGTH_SHORT);
                            }
                            mRefresh.notifyDataSetChanged(refreshLayout, lastItem, null);
                            return;
                        }

                        // Each API record becomes one cell that holds only the layout id and
                        // timeline_no. Nothing else from the record is copied, so the cell layout
                        // has to work from the number alone.
                        List<TimelineHomeCellModel> list = Linq4j.asEnumerable(arrayList).select(new Function1<ApiModelTimelineMstr, TimelineHomeCellModel>() {
                            @Override
                            public TimelineHomeCellModel apply(ApiModelTimelineMstr arg0) {
                                TimelineHomeCellModel k = new TimelineHomeCellModel();
                                k.setCellLayoutID(R.layout.cell_timeline_home);
                                k.setTimeline_no(arg0.getTimeline_no());
                                return k;
                            }
                        }).toList();

                        // Passes back the same lastItem that was used for the request, so the new
                        // rows are reported against the cursor that produced them.
                        mRefresh.notifyDataSetChanged(refreshLayout, lastItem, list);
                    }
                });


    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // On the Family platform, props carry the student id and the school id of the cached
            // student's last school. On every other platform, props are sent empty.
            case R.id.btn_new:

                try {
                    UniJSONObject props = new UniJSONObject();

                    if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family) {
                        ApiModelStudMstr s = ApiModelStudMstr.Cache.get(MyApplication.getStudId());
                        props.put("school_id", s.getLast_school_id());
                        props.put("stud_id", MyApplication.getStudId());
                    }


                    // Opens the new-post page of the mini app with those props. Any exception,
                    // including one from a missing cached student, is only printed and the click
                    // has no further effect.
                    DCUniMPSDK.getInstance().startApp(this, GlobalConfig.kUniBabyAppId, MySplashView.class, "pages/Timeline/TimelineNew", props);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;

            default:
                super.onClick(view);
                break;
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A result from the detail page only redraws the current rows. One from the new-post page
        // reloads through mRefresh, and only when the result is RESULT_OK.
        if (requestCode == TimelineDetlActivity.REQUEST_CODE) {
            mListViewAdapter.notifyDataSetChanged();
        } else if (requestCode == TimelineNewActivity.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                reload(mRefresh);
            }
        }

    }


}
