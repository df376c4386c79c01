/*
 * Shows a student's current bills as a pull-to-refresh list that can also load more rows, and
 * opens the history screen from the toolbar's right button. onCreate sets the layout and toolbar
 * text, then init wires the RecyclerView, its adapter and the refresh layout, and starts the first
 * load. Pull-to-refresh and load-more both go through reload, which asks ApiService for bills
 * following the last shown item and hands the mapped cell models to the refresh layout. Taps on a
 * row are handled by each cell model, which opens the payment screen for that bill.
 */
package com.nordemex.baby.area.Tool.MyBill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.BaseToolActivity;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelBillMstr;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolMyBillActivity extends BaseToolActivity {

    //Views
    BaseSmartRefreshLayout mRefresh;
    RecyclerView mListView;
    RecyclerAdapterGeneric<ToolMyBillCellModel> mListViewAdapter;

    //Variables
    public final static String TAG = "ToolMyBillActivity";

    /**
     * Puts the student id under the "stud_id" extra and uses the caller as the Intent's context.
     */
    public static void startActivity(Activity activity, String stud_id) {
        Intent intent = new Intent(activity, ToolMyBillActivity.class);
        intent.putExtra("stud_id", stud_id);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tool_mybill);
        toolRight.setText("查看历史账单");
        toolRight.setTextSize(13);

        // init looks views up by id, so it has to run after setContentView.
        init();
    }

    public void init() {

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // The refresh layout gets the same adapter the RecyclerView shows, plus the placeholder
        // view from the layout.
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setEmptyView(findViewById(R.id.empty));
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

        // The first load passes the refresh layout itself, so a failure here still shows a toast.
        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshlayout) {
        // The bill number of the item lastOrDefault returns is sent as lastId; when it returns
        // null, for example with nothing loaded yet, null is sent.
        final ToolMyBillCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);
        String lastId = lastItem == null ? null : lastItem.mstr.getBill_no();

        // The boolean is false here; the history screen makes the same call with true, and that
        // flag and the student value are the only differences between the two requests.
        ApiService.get_Bill_GetBills(new Handler(), lastId, getStud_id(), false, mRefresh.getLoadMax(), new ApiCallback<List<ApiModelBillMstr>>() {
            @Override
            public void compliateFinish(boolean succeed, List<ApiModelBillMstr> domain, String message) {
                if (!succeed) {
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(ToolMyBillActivity.this, message, Toast.LENGTH_SHORT);
                    }
                    // On failure the same lastItem is passed with null models, so the layout is
                    // notified on both outcomes.
                    mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                    return;
                }
                // Each bill becomes one cell model wrapping it, in the order received; three bills
                // give three cells.
                List<ToolMyBillCellModel> models = Linq4j.asEnumerable(domain).select(new Function1<ApiModelBillMstr, ToolMyBillCellModel>() {
                    public ToolMyBillCellModel apply(ApiModelBillMstr data) {
                        ToolMyBillCellModel model = new ToolMyBillCellModel();
                        model.mstr = data;
                        return model;
                    }
                }).toList();
                mRefresh.notifyDataSetChanged(refreshlayout, lastItem, models);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The toolbar's right button opens the history list for the same student value.
        if (id == R.id.toolbar_right) {
            ToolMyBillHistoryActivity.startActivity(this, getStud_id());
        } else {
            super.onClick(v);
        }
    }
}
