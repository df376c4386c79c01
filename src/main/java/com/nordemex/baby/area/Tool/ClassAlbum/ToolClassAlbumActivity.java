/*
 * Shows a two-column grid of album folders for the current student and school, fetched with
 * ApiService.get_Album_GetFolders. init wires the grid adapter into BaseSmartRefreshLayout and
 * starts the first load. Pull-to-refresh and load-more both call reload, which fetches the whole
 * folder list each time instead of a page. Each folder becomes a ToolClassAlbumCellModel that
 * carries the folder and student id, and that cell opens the detail screen when tapped.
 */
package com.nordemex.baby.area.Tool.ClassAlbum;

import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.BaseToolActivity;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelAlbumFolder;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.AdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

/**
 * 班级相册
 * */
public class ToolClassAlbumActivity extends BaseToolActivity {

    public final static String TAG = "ToolClassAlbumActivity";

    BaseSmartRefreshLayout mRefresh;
    GridView mGridView;

    AdapterGeneric<ToolClassAlbumCellModel> mGridViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_classalbum);

        this.init();
    }

    //region Function
    public void init() {
        mGridView = findViewById(R.id.grid_main);
        mGridViewAdapter = new AdapterGeneric(this);
        mGridView.setAdapter(mGridViewAdapter);
        mGridView.setNumColumns(2);

        mRefresh = findViewById(R.id.refresh_main);
        // Load-more is switched off and its maximum set to 0, so the load-more listener below is
        // not the normal path; every load is a full reload with no paging state.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.bindAdapter(mGridViewAdapter);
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
        // The first load passes mRefresh itself as the layout, so a failure here also shows the
        // error toast.
        this.reload(mRefresh);
    }
    //endregion

    //region reload
    public void reload(final RefreshLayout refreshlayout) {
        ApiService.get_Album_GetFolders(new Handler(), this.getStud_id(), this.getSchool_id(), new ApiCallback<List<ApiModelAlbumFolder>>() {
            @Override
            public void compliateFinish(boolean success, List<ApiModelAlbumFolder> o, String msg) {
                // On failure the message is toasted only when a layout was passed, and the refresh
                // view is still notified, with null data, so the list is left as it was.
                if (!success) {
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(ToolClassAlbumActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                    mRefresh.notifyDataSetChanged(refreshlayout, null,null);
                    return;
                }
                // Each folder maps to one cell in the server's order. The layout id is set here
                // because ToolClassAlbumCellModel does not override getCellLayoutID, and the
                // student id is copied so the cell can hand it to the detail screen.
                List dataList = Linq4j.asEnumerable(o).select(new Function1<ApiModelAlbumFolder, ToolClassAlbumCellModel>() {
                    public ToolClassAlbumCellModel apply(ApiModelAlbumFolder row) {
                        ToolClassAlbumCellModel cell = new ToolClassAlbumCellModel();
                        cell.setCellLayoutID(R.layout.cell_classalbum_home);
                        cell.mstr = row;
                        cell.stud_id = ToolClassAlbumActivity.this.getStud_id();
                        return cell;
                    }
                }).toList();
                mRefresh.notifyDataSetChanged(refreshlayout, null, dataList);
            }
        });
    }
    //endregion
}
