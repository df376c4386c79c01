/*
 * Shows a paged list of check records for the student passed in the "stud_id" extra. init wires a
 * vertical RecyclerView to a generic adapter, binds that adapter to the smart refresh layout and
 * starts the first load. Pull-to-refresh and load-more both go through reload. reload asks the
 * refresh layout for the last loaded cell and sends that cell's check number to the check API as
 * the paging cursor, along with the student id and the page size. It maps each returned record
 * into a ToolMyCheckCellModel and hands the list back to the refresh layout.
 */
package com.nordemex.baby.area.Tool.MyCheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.BaseToolActivity;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelStudCheck;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolMyCheckActivity extends BaseToolActivity {

    public static final String TAG = "ToolMyCheckActivity";

    /**
     * Starts the screen with the student id stored under the "stud_id" extra.
     */
    public static void startActivity(final Activity activity,final String stud_id) {
        Intent intent = new Intent(activity, ToolMyCheckActivity.class);
        intent.putExtra("stud_id",stud_id);
        activity.startActivity(intent);
    }

    RecyclerAdapterGeneric<ToolMyCheckCellModel> mListViewAdapter;
    RecyclerView mListView;
    BaseSmartRefreshLayout mRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_mycheck);

        init();
    }

    public void init() {
        mListView = findViewById(R.id.list_main);

        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(this,15));
        mListView.setBackgroundColor(Color.WHITE);

        mRefresh = findViewById(R.id.refresh_main);
        // Binds the adapter before any reload call, since reload reads the last row and pushes new
        // rows through mRefresh rather than through the adapter directly.
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });

        // Load-more shares reload with pull-to-refresh. Which page gets fetched depends only on
        // the last item that lastOrDefault returns for the layout it is given.
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });

        // The first load passes mRefresh itself as the layout, so a failure here also shows a
        // toast.
        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshlayout) {
        // A null last item means no cursor, so null is sent as the check number and the first page
        // is requested.
        final ToolMyCheckCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);

        ApiService.get_Guard_GetStudCheck(
                new Handler(),
                lastItem == null ? null : lastItem.getMstr().getCheck_no(),
                getStud_id(),
                mRefresh.getLoadMax(),
                new ApiCallback<List<ApiModelStudCheck>>() {
                    @Override
                    public void compliateFinish(boolean success, List<ApiModelStudCheck> result, String info) {
                        // On failure the toast appears only when a layout was passed.
                        // notifyDataSetChanged is still called with a null list and the same
                        // lastItem, so the refresh layout learns about failed requests as well as
                        // successful ones.
                        if (success == false) {
                            if (refreshlayout != null) {
                                ZFDialogUtils.showToastCenter(ToolMyCheckActivity.this, info, Toast.LENGTH_SHORT);
                            }

                            mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                            return;
                        } else {
                            // Each record becomes a cell that holds that record, and the server's
                            // order is kept.
                            List<ToolMyCheckCellModel> items = Linq4j.asEnumerable(result).select(new Function1<ApiModelStudCheck, ToolMyCheckCellModel>() {
                                @Override
                                public ToolMyCheckCellModel apply(ApiModelStudCheck item) {
                                    ToolMyCheckCellModel cellModel = new ToolMyCheckCellModel();
                                    cellModel.setMstr(item);
                                    return cellModel;
                                }
                            }).toList();

                            mRefresh.notifyDataSetChanged(refreshlayout, lastItem, items);
                        }
                    }
                });
    }

}
