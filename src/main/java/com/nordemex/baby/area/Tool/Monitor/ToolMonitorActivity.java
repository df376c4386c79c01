/*
 * Lists the monitor channels for the current student and school in a two-column grid, fetched
 * whole in one request with no paging. reload maps each channel into a ToolMonitorCellModel that
 * carries the record and the student id, then hands the cells to mRefresh. When a successful
 * response also carries a non-empty message, alter shows it as a notice dialog. The dialog keeps
 * appearing on later loads until the user confirms it, after which a per-user preference flag
 * suppresses it.
 */
package com.nordemex.baby.area.Tool.Monitor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.BaseToolActivity;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelMonitorInfo;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.adapter.AdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

/**
 * The grid cells handle their own clicks, so this activity only loads the list and shows the
 * notice.
 */
public class ToolMonitorActivity extends BaseToolActivity {

    public static final String TAG = "ToolClassAlbumActivity";

    BaseSmartRefreshLayout mRefresh;
    GridView mGridView;

    AdapterGeneric<ToolMonitorCellModel> mGridViewAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tool_monitor);

        init();
    }


    public void init() {

        mGridView = findViewById(R.id.grid_main);
        mGridViewAdapter = new AdapterGeneric<>(this);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setNumColumns(2);

        mRefresh = findViewById(R.id.refresh_main);
        // The list request takes no cursor or count, so the load limit is set to 0 and load-more
        // is disabled. Refreshing always fetches the full list again.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.bindAdapter(mGridViewAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });
        // Still wired to reload. If load-more were switched back on, it would fetch the same full
        // list.
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });

        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshLayout) {


        // No cursor is passed, and both calls to mRefresh.notifyDataSetChanged pass null as the
        // last item.
        ApiService.get_Monitor_Getlist(new Handler(), getStud_id(), getSchool_id(),
                new ApiCallback<List<ApiModelMonitorInfo>>() {
                    @Override
                    public void compliateFinish(boolean isOK, List<ApiModelMonitorInfo> arrayList, String message) {
                        if (isOK == false) {
                            if (refreshLayout != null) {
                                ZFDialogUtils.showToastCenter(ToolMonitorActivity.this, message, Toast.LENGTH_SHORT);
                            }
                            // On failure, mRefresh is still notified with a null list, so the
                            // request is reported as finished with no rows.
                            mRefresh.notifyDataSetChanged(refreshLayout, null, null);
                            return;
                        }

                        List<ToolMonitorCellModel> list = Linq4j.asEnumerable(arrayList).select(new Function1<ApiModelMonitorInfo, ToolMonitorCellModel>() {
                            @Override
                            public ToolMonitorCellModel apply(ApiModelMonitorInfo arg0) {
                                ToolMonitorCellModel k = new ToolMonitorCellModel();
                                k.setCellLayoutID(R.layout.cell_monitor_home);
                                k.info = arg0;
                                // Each cell keeps the student id, so its click handler can pass it
                                // on to the live view.
                                k.stud_id = getStud_id();
                                return k;
                            }
                        }).toList();

                        mRefresh.notifyDataSetChanged(refreshLayout, null, list);

                        // The notice is checked after the rows are delivered. A null or empty
                        // message skips alter entirely.
                        if (!ZFObjectUtils.isNullOrEmpty(message)) {
                            alter(message);
                        }
                    }
                });
    }

    private void alter(String message) {
        // The preferences file is named after the user id, so the flag is kept separately for each
        // user on the device.
        final SharedPreferences sp = getSharedPreferences(MyApplication.getUid(), Context.MODE_PRIVATE);
        System.out.println(">>>>>>>>>" + sp.getBoolean("monitor-alter", false));
        // The early return happens only once the flag is true. The flag is set only by the confirm
        // button, so a dialog dismissed any other way shows again on the next successful load.
        if (sp.getBoolean("monitor-alter", false))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("使用须知");
        builder.setMessage(message);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences.Editor editor = sp.edit();
                editor.putBoolean("monitor-alter", true);
                // commit writes the flag to disk before returning.
                editor.commit();
            }
        });


        builder.create().show();
    }


}
