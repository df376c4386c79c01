/*
 * Shows the timeline list in a RecyclerView inside a pull-to-refresh layout. Pull-down and
 * load-more both go through reload, which pages from the last shown item. Each server record is
 * turned into a cell that carries only its timeline number before the refresh layout receives it.
 * The new button opens a mini-program page, and results from the detail and new screens either
 * drop a cell or reload the list.
 */
package com.nordemex.baby.area.Timeline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MySplashView;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.library.ui.BaseMainFragment;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class TimelineHomeFragment extends BaseMainFragment implements View.OnClickListener {
    public static final String TAG = "TimelineHomeFragment";

    RecyclerView mListView;
    BaseSmartRefreshLayout mRefresh;
    RecyclerAdapterGeneric<TimelineHomeCellModel> mListViewAdapter;

    @Override
    public void init() {
        // The context is taken from the fragment's inflated view, so init must run after that view
        // exists.
        Context context = this.getFragmemtView().getContext();


        TextView title = getFragmemtView().findViewById(R.id.nav_main_top_title);
        title.setText(R.string.title_nav_item_timeline);
        ImageButton btnNew = getFragmemtView().findViewById(R.id.btn_new);
        btnNew.setVisibility(View.VISIBLE);
        btnNew.setOnClickListener(this);
        // Only the school platform changes visibility here; the button is shown, and then hidden
        // for the one user type tested against the cached user info.
        if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School) {
            ApiModelUserInfo userInfo = ApiModelUserInfo.Cache.get(MyApplication.getUid());
            if (userInfo.getUser_type().equals("保育员"))
                btnNew.setVisibility(View.GONE);
            else
                btnNew.setVisibility(View.VISIBLE);
        }

        mListView = getFragmemtView().findViewById(R.id.list_main);
        mListView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // Adds a divider decoration from UIUtils with the value 15 between rows.
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(context, 15));
        mListView.setBackgroundColor(Color.WHITE);
        mListViewAdapter = new RecyclerAdapterGeneric<>(context);
        mListView.setAdapter(mListViewAdapter);

        mRefresh = getFragmemtView().findViewById(R.id.refresh_main);
        // Binding the adapter lets the refresh layout fill the list and show the empty view when
        // there are no rows.
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setEmptyView(getFragmemtView().findViewById(R.id.empty));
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

        // Starts the first load through the refresh listener, so no separate initial fetch is
        // needed.
        mRefresh.autoRefresh();
    }

    public void reload(final RefreshLayout refreshlayout) {
        // When this is null, no cursor is sent and the request starts from the top; otherwise the
        // last item's public timeline number is the cursor for the next page, and getLoadMax
        // bounds the count.
        final TimelineHomeCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);
        ApiService.get_Timeline_GetTimelines(new Handler(), lastItem == null ? null : lastItem.getMstr().getTimeline_public_no(), null, null, mRefresh.getLoadMax(), new ApiCallback<List<ApiModelTimelineMstr>>() {
            @Override
            public void compliateFinish(boolean success, List<ApiModelTimelineMstr> result, String errMsg) {
                if (!success) {
                    // The error toast appears only when a layout was passed in, but the layout is
                    // notified either way, with null cells marking the failure.
                    if (refreshlayout != null)
                        ZFDialogUtils.showToastCenter(getFragmemtView().getContext(), errMsg, Toast.LENGTH_SHORT);
                    mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                    return;
                }

                // Maps each record to a new cell and copies only timeline_no; no other field of
                // the record is kept.
                List<TimelineHomeCellModel> cells = Linq4j.asEnumerable(result).select(new Function1<ApiModelTimelineMstr, TimelineHomeCellModel>() {
                    @Override
                    public TimelineHomeCellModel apply(ApiModelTimelineMstr mstr) {
                        TimelineHomeCellModel item = new TimelineHomeCellModel();
                        item.setTimeline_no(mstr.getTimeline_no());
                        return item;
                    }
                }).toList();

                // The same lastItem passed here lets the refresh layout tell a first page (null)
                // from an appended page.
                mRefresh.notifyDataSetChanged(refreshlayout, lastItem, cells);
            }
        });
    }


    @Override
    public void onClick(View v) {

        // The view's context is cast to Activity because the mini-program SDK needs an Activity to
        // start from.
        Activity context = (Activity) getFragmemtView().getContext();
        if (v.getId() == R.id.btn_new) {
            try {
                UniJSONObject params = new UniJSONObject();
                // School and student ids are sent only on the family platform; on the school
                // platform the page opens with empty params.
                if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family) {
                    ApiModelStudMstr stu = ApiModelStudMstr.Cache.get(MyApplication.getStudId());
                    params.put("school_id", stu.getLast_school_id());
                    params.put("stud_id", MyApplication.getStudId());
                }
                // Exceptions from the SDK are printed and swallowed, so a failed launch leaves the
                // screen unchanged with no message.
                DCUniMPSDK.getInstance().startApp(context, GlobalConfig.kUniBabyAppId, MySplashView.class, "pages/Timeline/TimelineNew", params);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case TimelineDetlActivity.REQUEST_CODE:
                // The list is refreshed on any return from the detail screen. On RESULT_OK, the
                // timeline number it returns is also removed from the list.
                mListViewAdapter.notifyDataSetChanged();
                if (resultCode == Activity.RESULT_OK) {
                    String timelineNo = TimelineDetlActivity.getResultTimelineNo(data);
                    List<String> timelineNoArr = new ArrayList<>();
                    timelineNoArr.add(timelineNo);
                    removeCell(timelineNoArr);
                }
                break;
            case TimelineNewActivity.REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    // A successful new post reloads through the same path as a pull-down, with
                    // mRefresh as the layout.
                    reload(mRefresh);
                }
                break;
        }
    }

    private void removeCell(List<String> timeline_no_arr) {
        // Walks backward so that removing an item does not shift the items not yet visited. With
        // source [A,B,C] and B matched: i=2 keeps C, i=1 removes B, i=0 keeps A. Each removal is
        // notified at its own position.
        for (int i = mListViewAdapter.getSource().size() - 1; i >= 0; i--) {
            if (timeline_no_arr.contains(mListViewAdapter.getSource().get(i).getTimeline_no())) {
                mListViewAdapter.getSource().remove(i);
                mListViewAdapter.notifyItemRemoved(i);
            }
        }
    }

    //返回fragment的布局id
    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_timeline_home;
    }

}
