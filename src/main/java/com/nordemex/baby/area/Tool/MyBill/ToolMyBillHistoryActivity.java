/*
 * Lists a student's history bills with pull-to-refresh and load-more, using the same request and
 * cell model as ToolMyBillActivity but with the boolean flag set to true. onCreate reads the
 * student value from the "stud_no" extra into stud_no before init runs, so the first reload
 * already sends it. init builds the list and refresh layout and starts the first load; later
 * refresh and load-more gestures both call reload, which maps the returned bills into cells and
 * passes them to the refresh layout.
 */
package com.nordemex.baby.area.Tool.MyBill;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelBillMstr;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolMyBillHistoryActivity extends BasePopActivity {

    //Views
    BaseSmartRefreshLayout mRefresh;
    RecyclerView mListView;
    RecyclerAdapterGeneric<ToolMyBillCellModel> mListViewAdapter;

    //Variables
    public final static String TAG = "ToolMyBillActivity";
    /**
     * Student value from the launching Intent; it is null when the extra is missing and is sent as
     * is.
     */
    private String stud_no;

    /**
     * ToolMyBillActivity calls this with its own student value; the extra key must match the one
     * read in onCreate.
     */
    public static void startActivity(Activity activity, String stud_no) {
        Intent intent = new Intent(activity, ToolMyBillHistoryActivity.class);
        intent.putExtra("stud_no", stud_no);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tool_mybill_history);

        // Read before init, since init's first reload sends stud_no.
        stud_no = getIntent().getStringExtra("stud_no");
        toolTitle.setText("历史账单");

        init();
    }

    public void init() {

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // Unlike the current-bills screen, no empty view is registered here.
        mRefresh.bindAdapter(mListViewAdapter);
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

        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshlayout) {
        // The bill number of the item lastOrDefault returns is sent as lastId, or null when it
        // returns null.
        final ToolMyBillCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);
        String lastId = lastItem == null ? null : lastItem.mstr.getBill_no();

        // The only differences from the current-bills request are the flag, true here, and the
        // student value.
        ApiService.get_Bill_GetBills(new Handler(), lastId, stud_no, true, mRefresh.getLoadMax(), new ApiCallback<List<ApiModelBillMstr>>() {
            @Override
            public void compliateFinish(boolean succeed, List<ApiModelBillMstr> domain, String message) {
                if (!succeed) {
                    // The toast is skipped when the layout argument is null.
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(ToolMyBillHistoryActivity.this, message, Toast.LENGTH_SHORT);
                    }
                    // Failure still passes lastItem with null models, so the layout is notified on
                    // both outcomes.
                    mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                    return;
                }
                // One cell model per returned bill, in the order received.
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
}
