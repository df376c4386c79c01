/*
 * Shows the current student's album files grouped into one section per day, and lets the user pick
 * photos and remove them from the album. init wires the toolbars, list and refresh layout, then
 * calls reload, which fetches the files and rebuilds the sections. Edit mode exists only as the
 * visibility of the top edit bar: onClick toggles it, and RefreshEdit and reload copy it into
 * every cell model. Save gathers the selected file numbers from the cell models, posts them, and
 * on success calls reload, which also clears the selection because it builds new cell models.
 */
package com.nordemex.baby.area.Tool.MyAlbum;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.BaseToolActivity;
import com.nordemex.baby.area.Tool.ClassAlbum.ToolClassAlbumDetlSectionModel;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelAlbumBind;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDateUtils;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.RecyclerView.DefaultSectionDecoration;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ToolMyAlbumActivity extends BaseToolActivity {
    public static final String TAG = "ToolClassAlbumDetlActivity";
    RecyclerView mListView;
    BaseSmartRefreshLayout mRefresh;
    /**
     * Each source entry is one day section, and each holds exactly one ToolMyAlbumCellModel that
     * draws that day's photos as a grid.
     */
    RecyclerAdapterGeneric<ToolClassAlbumDetlSectionModel> mListViewAdapter;

    /**
     * The top and bottom edit bars come from separate included layouts, so each child view is
     * looked up inside its own include because the inner ids are shared.
     */
    private View editTopTool;
    public Button editTopToolLeft;
    public Button editTopToolTitle;
    public Button editTopToolRight;

    private View editBottomTool;
    public Button editBottomToolLeft;
    public Button editBottomToolTitle;
    public Button editBottomToolRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_myalbum);

        init();
    }

    public void init() {
        editTopTool = findViewById(R.id.include_edittop);
        editTopToolLeft = editTopTool.findViewById(R.id.toolbar_left);
        editTopToolTitle = editTopTool.findViewById(R.id.toolbar_title);
        editTopToolRight = editTopTool.findViewById(R.id.toolbar_right);


        editBottomTool = findViewById(R.id.include_editbottom);
        editBottomToolLeft = editBottomTool.findViewById(R.id.toolbar_left);
        editBottomToolTitle = editBottomTool.findViewById(R.id.toolbar_title);
        editBottomToolRight = editBottomTool.findViewById(R.id.toolbar_right);


        toolRight.setText("选择");

        editTopToolTitle.setText("选择照片");
        editTopToolRight.setText("取消");
        // This button has the toolbar_right id, so onClick handles a tap on it the same way as the
        // normal toolbar's right button and toggles edit mode off.
        editTopToolRight.setOnClickListener(this);
        editTopToolLeft.setVisibility(View.GONE);

        editBottomToolTitle.setText("取消收藏");
        editBottomToolTitle.setTextColor(ContextCompat.getColor(this, R.color.app358efc));
        // The bottom title shares the toolbar_title id with the top title, so onClick checks the
        // view instance before it calls Save.
        editBottomToolTitle.setOnClickListener(this);
        editBottomToolLeft.setVisibility(View.GONE);
        editBottomToolRight.setVisibility(View.GONE);

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<ToolClassAlbumDetlSectionModel>(this);
        mListViewAdapter.setHasSection(true);

        DefaultSectionDecoration decoration = new DefaultSectionDecoration(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mListView.addItemDecoration(decoration);
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // Load-more is switched off because the endpoint returns the whole list at once; the
        // listener below would only run a full reload.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });
        // The first load passes the refresh layout itself, so a failure here also shows a toast.
        reload(mRefresh);
    }

    /**
     * Fetches all bound files for getStud_id() and replaces the adapter source. A null
     * refreshLayout suppresses both the error toast and the finishRefresh call.
     */
    public void reload(final RefreshLayout refreshLayout) {
        ApiService.get_Album_GetBindFiles(new Handler(), getStud_id(), new ApiCallback<List<ApiModelAlbumBind>>() {
            @Override
            public void compliateFinish(boolean success, List<ApiModelAlbumBind> models, String message) {
                if (!success) {
                    if (refreshLayout != null) {
                        ZFDialogUtils.showToastCenter(ToolMyAlbumActivity.this, message, Toast.LENGTH_SHORT);
                    }
                    // On failure the existing list is kept and the refresh layout is only told to
                    // stop its animation.
                    mRefresh.notifyDataSetChanged(refreshLayout, null, null);
                    return;
                }

                // The map groups files by day, and secStrings keeps the order in which each day
                // first appears, because HashMap iteration order is arbitrary. Files arriving as
                // day A, day B, day A give sections A then B, with A holding two files.
                Map<String, List<ApiModelAlbumBind>> secDatasDic = new HashMap<String, List<ApiModelAlbumBind>>();
                List<String> secStrings = new ArrayList<String>();
                for (ApiModelAlbumBind m : models) {
                    String dateString = ZFDateUtils.DspDate(m.getPublic_time(), "yyyy-MM-dd");
                    if (!secDatasDic.containsKey(dateString)) {
                        secDatasDic.put(dateString, new ArrayList<ApiModelAlbumBind>());
                        secStrings.add(dateString);
                    }
                    List<ApiModelAlbumBind> files = secDatasDic.get(dateString);
                    files.add(m);
                }

                // Newly built cells take on the current mode, so a reload during edit mode still
                // shows selection marks.
                boolean isEdit = editTopTool.getVisibility() == View.VISIBLE;
                // The old sections are dropped, and any selections with them, because the
                // selections live in the replaced cell models.
                mListViewAdapter.getSource().clear();
                for (String key : secStrings) {
                    ToolClassAlbumDetlSectionModel secModel = new ToolClassAlbumDetlSectionModel();
                    secModel.setSectionHeadLayoutID(R.layout.section_classalbum_detl);
                    secModel.date = key;

                    ToolMyAlbumCellModel cellModel = new ToolMyAlbumCellModel();
                    cellModel.isEdit = isEdit;
                    cellModel.setFiles(secDatasDic.get(key));

                    secModel.getChilds().add(cellModel);
                    mListViewAdapter.getSource().add(secModel);
                }
                mListViewAdapter.notifyDataSetChanged();

                if (refreshLayout != null) {
                    // The SmartRefresh header closes after a 500 ms delay.
                    refreshLayout.finishRefresh(500);
                }
            }
        });
    }

    /**
     * Copies the current edit mode into every existing cell and redraws. Selections made earlier
     * survive, but their marks show only while isEdit is true.
     */
    public void RefreshEdit() {
        boolean isEdit = editTopTool.getVisibility() == View.VISIBLE;
        for (ToolClassAlbumDetlSectionModel secModel : this.mListViewAdapter.getSource()) {
            for (AdapterCellModel cellModel : secModel.getChilds()) {
                // The cast holds because reload only ever adds ToolMyAlbumCellModel children.
                ToolMyAlbumCellModel tcm = (ToolMyAlbumCellModel) cellModel;
                tcm.isEdit = isEdit;
            }
        }
        this.mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a flat list of file numbers from every section's selected photos and posts it with
     * getStud_id().
     */
    public void Save() {
        List<String> files = new ArrayList<String>();
        for (ToolClassAlbumDetlSectionModel sec : mListViewAdapter.getSource()) {
            for (AdapterCellModel cellModel : sec.getChilds()) {
                ToolMyAlbumCellModel tcm = (ToolMyAlbumCellModel) cellModel;
                files.addAll(tcm.getSelectFiles());
            }
        }
        // With nothing selected, no request is sent and only a prompt toast is shown.
        if (files.size() == 0) {
            ZFDialogUtils.showToastCenter(this, "请选择需要取消收藏的照片", Toast.LENGTH_SHORT);
            return;
        }

        ApiService.post_Album_BindStud(new Handler(), getStud_id(), null, files, new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean success, Boolean models, String message) {
                if (!success) {
                    ZFDialogUtils.showToastCenter(ToolMyAlbumActivity.this, message, Toast.LENGTH_SHORT);
                    return;
                }
                ZFDialogUtils.showToastCenter(ToolMyAlbumActivity.this, "已取消", Toast.LENGTH_SHORT);
                // The list is reloaded without leaving edit mode, so the user can go on selecting.
                reload(mRefresh);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_right:
                // Edit mode swaps the normal toolbar for the top edit bar and shows the bottom
                // action bar. Leaving it restores both.
                if (editTopTool.getVisibility() == View.GONE) {
                    editTopTool.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.GONE);
                    editBottomTool.setVisibility(View.VISIBLE);
                } else {
                    editTopTool.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);
                    editBottomTool.setVisibility(View.GONE);
                }
                RefreshEdit();
                break;

            case R.id.toolbar_title:
                if (view == editBottomToolTitle) {
                    Save();
                }
                break;
            default:
                // Other ids, such as the normal toolbar's left button, go to the base activity's
                // handling.
                super.onClick(view);
                break;
        }

    }
}
