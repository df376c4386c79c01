/*
 * Lists the photos of one class album folder, grouped into date sections, and lets the user select
 * photos and bind them to the student. startActivity passes the folder and student id as extras,
 * and onCreate reads them before init builds the edit bars, the sectioned RecyclerView and the
 * refresh layout. reload fetches the folder's files, groups them by publish date, and rebuilds the
 * list as one section per date. Edit mode is kept only as the visibility of editTopTool: onClick
 * toggles it, RefreshEdit copies it into the grid cells, and Save posts the selected file numbers.
 */
package com.nordemex.baby.area.Tool.ClassAlbum;

import android.app.Activity;
import android.content.Intent;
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
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelAlbumFile;
import com.nordemex.baby.library.api.model.ApiModelAlbumFolder;
import com.nordemex.baby.library.ui.BasePopActivity;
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

/**
 * 班级相册列表
 * */
public class ToolClassAlbumDetlActivity extends BasePopActivity {

    public final static String TAG = "ToolClassAlbumDetlActivity";

    RecyclerView mListView;
    RecyclerAdapterGeneric<ToolClassAlbumDetlSectionModel> mListViewAdapter;
    BaseSmartRefreshLayout mRefresh;

    /**
     * Both fields are set from the intent in onCreate before init runs, and every reload request
     * uses the folder's class id and stud_id.
     */
    String stud_id;
    ApiModelAlbumFolder folder;

    //top
    private View editTopTool;
    public Button editTopToolLeft;
    public Button editTopToolTitle;
    public Button editTopToolRight;
    //bottom
    private View editBottomTool;
    public Button editBottomToolLeft;
    public Button editBottomToolTitle;
    public Button editBottomToolRight;


    /**
     * The keys "folder" and "stud_id" must match the ones read in onCreate; the folder is sent as
     * a serializable extra.
     */
    public static void startActivity(Activity act, ApiModelAlbumFolder folder, String stud_id ) {
        Intent it = new Intent(act, ToolClassAlbumDetlActivity.class);
        it.putExtra("folder", folder);
        it.putExtra("stud_id", stud_id);
        act.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_classalbum_detl);

        Intent data = getIntent();
        // The folder is needed at once for the title and later for every reload, so callers must
        // open this screen through startActivity.
        folder = (ApiModelAlbumFolder) data.getSerializableExtra("folder");
        stud_id = data.getStringExtra("stud_id");

        toolTitle.setText(folder.getClass_name());
        this.init();
    }

    //region Function
    public void init() {
        //title
        editTopTool = this.findViewById(R.id.include_edittop);
        // Both includes reuse the ids toolbar_left, toolbar_title and toolbar_right, so each
        // lookup is scoped to its own include view.
        editTopToolLeft = editTopTool.findViewById(R.id.toolbar_left);
        editTopToolTitle = editTopTool.findViewById(R.id.toolbar_title);
        editTopToolRight = editTopTool.findViewById(R.id.toolbar_right);

        editBottomTool = this.findViewById(R.id.include_editbottom);
        editBottomToolLeft = editBottomTool.findViewById(R.id.toolbar_left);
        editBottomToolTitle = editBottomTool.findViewById(R.id.toolbar_title);
        editBottomToolRight = editBottomTool.findViewById(R.id.toolbar_right);

        toolRight.setText("选择");
        // On the School platform the select button is hidden, so edit mode is not offered from it.
        if( GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School ) {
            toolRight.setVisibility(View.GONE);
        }
        editTopToolTitle.setText("选择照片");
        editTopToolRight.setText("取消");
        // The cancel button has id toolbar_right, so onClick sends it through the same toggle as
        // the select button, which here turns edit mode off.
        editTopToolRight.setOnClickListener(this);
        editTopToolLeft.setVisibility(View.GONE);

        editBottomToolTitle.setText("收藏");
        editBottomToolTitle.setTextColor(ContextCompat.getColor(this,R.color.app358efc));
        editBottomToolTitle.setOnClickListener(this);
        editBottomToolLeft.setVisibility(View.GONE);
        editBottomToolRight.setVisibility(View.GONE);


        mListView = this.findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListViewAdapter.setHasSection(true);
        DefaultSectionDecoration decoration = new DefaultSectionDecoration(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mListView.addItemDecoration(decoration);
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });
        mRefresh.setOnLoadMoreListener( new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });
        this.reload(mRefresh);
    }
    //endregion

    //region reload
    public void reload(final RefreshLayout refreshlayout) {
        ApiService.get_Album_GetFolderFiles(new Handler(), folder.getClass_id(), stud_id , new ApiCallback<List<ApiModelAlbumFile>>() {
            @Override
            public void compliateFinish(boolean success, List<ApiModelAlbumFile> o, String msg) {
                // On failure the list stays as it was. The message is toasted only when a layout
                // was passed, and the refresh view is notified with null data.
                if (!success) {
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(ToolClassAlbumDetlActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                    mRefresh.notifyDataSetChanged(refreshlayout, null, null);
                    return;
                }

                //重置
                Map<String, List<ApiModelAlbumFile>> sectionList = new HashMap<String, List<ApiModelAlbumFile>>();
                List<String> sectionDates = new ArrayList<>();
                for( ApiModelAlbumFile file : o) {
                    // Files are keyed by their publish time formatted as yyyy-MM-dd, so all photos
                    // from one calendar day share a section, whatever their time.
                    String date = ZFDateUtils.DspDate(file.getPublic_time(), "yyyy-MM-dd");
                    if (!sectionList.containsKey(date)) {
                        sectionList.put(date, new ArrayList<ApiModelAlbumFile>());
                        sectionDates.add(date);
                    }
                    sectionList.get(date).add(file);
                }

                // Cells built while edit mode is on start in edit mode. They are new objects,
                // though, so every earlier selection is lost on reload.
                boolean isEdit = ( editTopTool.getVisibility() == View.VISIBLE );

                mListViewAdapter.getSource().clear();
                for( String date : sectionDates ) {
                    ToolClassAlbumDetlSectionModel sectionCell = new ToolClassAlbumDetlSectionModel();
                    sectionCell.setSectionHeadLayoutID(R.layout.section_classalbum_detl);
                    sectionCell.date = date;
                    // Each section holds exactly one child: a grid cell with all of that date's
                    // files, which lays them out itself.
                    ToolClassAlbumDetlCellModel gridCell = new ToolClassAlbumDetlCellModel();
                    gridCell.isEdit = isEdit;
                    gridCell.setFiles(sectionList.get(date));
                    sectionCell.getChilds().add(gridCell);
                    mListViewAdapter.getSource().add(sectionCell);
                }
                mListViewAdapter.notifyDataSetChanged();

                // On success the refresh is finished directly, after a 500 ms delay, instead of
                // through mRefresh.notifyDataSetChanged.
                if (refreshlayout != null ) {
                    refreshlayout.finishRefresh(500);
                }
            }
        });
    }
    //endregion

    //region Function
    public void RefreshEdit() {
        // Copies the current edit mode into every grid cell. The cast holds because reload adds
        // only ToolClassAlbumDetlCellModel children. isSelect flags are left untouched, so a
        // selection hidden when edit mode ends shows again when it returns.
        boolean isEdit = ( editTopTool.getVisibility() == View.VISIBLE );
        for( ToolClassAlbumDetlSectionModel section: mListViewAdapter.getSource() ) {
            for( AdapterCellModel cell : section.getChilds() ) {
                ToolClassAlbumDetlCellModel gridCell = (ToolClassAlbumDetlCellModel) cell;
                gridCell.isEdit = isEdit;
            }
        }
        mListViewAdapter.notifyDataSetChanged();
    }
    //endregion

    //region Save Fav
    public void Save() {

        // File numbers are gathered across all sections in list order, with each grid adding its
        // selected cells.
        final List<String> bind_file_nos = new ArrayList<>();
        for( ToolClassAlbumDetlSectionModel section: mListViewAdapter.getSource() ) {
            for( AdapterCellModel cell : section.getChilds() ) {
                ToolClassAlbumDetlCellModel gridCell = (ToolClassAlbumDetlCellModel) cell;
                bind_file_nos.addAll( gridCell.getSelectFiles() );
            }
        }
        // An empty selection only shows a prompt and posts nothing. Otherwise the confirmation
        // toast is shown at once, and the request follows.
        if ( bind_file_nos.size() == 0) {
            ZFDialogUtils.showToastCenter(this, "请选择需要收藏的照片", Toast.LENGTH_SHORT);
            return;
        } else {
            ZFDialogUtils.showToastCenter(this, "已收藏", Toast.LENGTH_SHORT);
        }
        ApiService.post_Album_BindStud(new Handler(), stud_id, bind_file_nos, null, new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean success, Boolean isok, String msg) {
                if (!success) {
                    ZFDialogUtils.showToastCenter(ToolClassAlbumDetlActivity.this, msg, Toast.LENGTH_SHORT);
                    return;
                }
                // Reloading rebuilds every cell, which clears all selections and redraws the love
                // icons from the fresh data.
                reload(mRefresh); //刷新界面
            }
        });

    }

    //endregion

    //region  Function/Api
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.toolbar_right:
                // Entering edit mode swaps the normal toolbar for the edit top bar and shows the
                // bottom bar, and leaving it reverses both. RefreshEdit then pushes the new mode
                // into the grid cells.
                if( editTopTool.getVisibility() == View.GONE )  {
                    editTopTool.setVisibility(View.VISIBLE);
                    toolbar.setVisibility(View.GONE);

                    editBottomTool.setVisibility(View.VISIBLE);
                } else  {
                    editTopTool.setVisibility(View.GONE);
                    toolbar.setVisibility(View.VISIBLE);

                    editBottomTool.setVisibility(View.GONE);
                }
                this.RefreshEdit();
                break;
            case R.id.toolbar_title:
                // Both include titles have id toolbar_title, so the view is checked by identity:
                // only the bottom one saves, and taps on the top title do nothing.
                if( view == editBottomToolTitle ) {
                    Save();
                }
                break;
            default:
                super.onClick(view);
        }
    }
    //endregion

}
