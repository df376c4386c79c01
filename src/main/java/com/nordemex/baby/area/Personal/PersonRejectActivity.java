/*
 * Lists the current user's own timeline posts in pages, with a tab choosing between the waiting
 * and rejected states. Pull-to-refresh, load-more and tab switches all lead to reload. reload
 * sends one request keyed by the last loaded post's timeline number and the chosen state, then
 * passes the mapped rows and that last item back to the refresh layout. A tab switch first empties
 * the adapter, then starts an automatic refresh. Each row is a PersonRejectCellModel that opens
 * the detail screen for its post.
 */
package com.nordemex.baby.area.Personal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class PersonRejectActivity extends BasePopActivity {
    public final static String TAG = "PersonRejectActivity";
    /**
     * Plain launch with no extras and no result expected.
     */
    public static void startActivity(Activity mContext){
        Intent intent=new Intent(mContext,PersonRejectActivity.class);
        mContext.startActivity(intent);
    }

    RecyclerView mListView;
    RecyclerAdapterGeneric<PersonAuditCellModel> mListViewAdapter;
    BaseSmartRefreshLayout mRefresh;
    TabLayout tabMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_reject);

        toolTitle.setText("退回查询");

        init();
    }

    public void init(){
        tabMain = findViewById(R.id.tab_main);

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL,false));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // The refresh layout is bound to the adapter before any load, so the notifyDataSetChanged
        // calls in reload have a list to update.
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setEmptyView(findViewById(R.id.empty));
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
        tabMain.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Emptying the list before autoRefresh keeps the previous tab's rows from showing
                // while the new tab's first page is loading.
                mListViewAdapter.getSource().clear();
                mListViewAdapter.notifyDataSetChanged();
                mRefresh.autoRefresh();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first page is requested once the views are wired, using whichever tab is selected at
        // start.
        mRefresh.autoRefresh();
    }

    public void reload(final RefreshLayout refreshlayout) {
        //下一页请求时 用上一页最后一个点评no请求作为分页依据
        PersonRejectCellModel last = mRefresh.lastOrDefault(refreshlayout);
        // The tab is captured when the request is sent, so the callback can tell whether the user
        // switched tabs while it was in flight.
        final int tab = tabMain.getSelectedTabPosition();
        // Tab position 0 maps to the waiting state and any other position maps to reject. For
        // example, selecting the second tab (position 1) requests rejected posts.
        int state = tabMain.getSelectedTabPosition() == 0 ? ApiModelTimelineMstr.State.waiting.getValue() : ApiModelTimelineMstr.State.reject.getValue();
        // A null last item sends a null paging key, which asks for the first page. Otherwise the
        // last row's timeline number marks where the next page starts. getLoadMax gives the page
        // size.
        ApiService.get_Timeline_GetAuthorTimelines(new Handler(), last == null ? null : last.mstr.getTimeline_no(), state, mRefresh.getLoadMax(), new ApiCallback<List<ApiModelTimelineMstr>>() {
            @Override
            public void compliateFinish(boolean success, List<ApiModelTimelineMstr> data, String errorMsg) {
                // A first page asked for before the tab changed is dropped; the selected tab's is asked for instead.
                if (last == null && tab != tabMain.getSelectedTabPosition()) {
                    // The retry reuses the same refresh layout, so its pending refresh indicator
                    // is finished by the second response.
                    reload(refreshlayout);
                    return;
                }
                if (!success) {
                    // The toast is shown only when a refresh layout is present. Either way the
                    // refresh layout is still notified with null items, so its loading state is
                    // closed.
                    if (refreshlayout != null)
                        ZFDialogUtils.showToastCenter(PersonRejectActivity.this, errorMsg, Toast.LENGTH_SHORT);
                    mRefresh.notifyDataSetChanged(refreshlayout,last,null);
                }else{
                    // Each server record becomes one cell model in the same order, and the record
                    // is kept as the row's mstr.
                    List<PersonRejectCellModel> items = Linq4j.asEnumerable(data).select(new Function1<ApiModelTimelineMstr, PersonRejectCellModel>() {
                        @Override
                        public PersonRejectCellModel apply(ApiModelTimelineMstr apiModelTimelineMstr) {
                            PersonRejectCellModel model=new PersonRejectCellModel();
                            model.mstr=apiModelTimelineMstr;
                            return model;
                        }
                    }).toList();
                    mRefresh.notifyDataSetChanged(refreshlayout,last,items);
                }
            }

        });
    }
}
