/*
 * Lists timelines awaiting audit with paging and lets the user approve several at once. reload
 * pages from the last loaded item and maps each result into a PersonAuditCellModel. The toolbar's
 * right button toggles an edit mode that swaps the normal toolbar for the edit bars and pushes the
 * mode into every cell. In edit mode, cells track selection, select-all sets every cell, and the
 * pass button posts the selected timeline numbers, then removes those cells on success. An
 * approval made from the detail screen comes back through onActivityResult, which removes that one
 * cell.
 */
package com.nordemex.baby.area.Personal;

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
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class PersonAuditActivity extends BasePopActivity {

    public static final String TAG = "PersonAuditActivity";


    public static void startActivity(Activity context) {
        context.startActivity(new Intent(context, PersonAuditActivity.class));
    }

    /**
     * 保存用Button
     */
    public Button editBottomToolTitle;
    public Button editBottomToolRight;
    public Button editBottomToolLeft;

    /**
     * 编辑的按钮
     */
    public Button editTopToolTitle;
    public Button editTopToolLeft;
    public Button editTopToolRight;

    /**
     * 保存用ToolbarView
     */
    private View editBottomTool;

    /**
     * 编辑的ToolbarView
     */
    private View editTopTool;

    /**
     * 列表
     */
    RecyclerView mListView;
    /**
     * 适配器
     */
    RecyclerAdapterGeneric<PersonAuditCellModel> mListViewAdapter;
    /**
     * 刷新加载视图
     */
    BaseSmartRefreshLayout mRefresh;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_person_audit);
        toolTitle.setText("讯息审核");
        // The base toolbar's right button shares the toolbar_right id with editTopToolRight, so
        // onClick treats either one as the edit-mode toggle.
        toolRight.setText("选择");

        editTopTool = findViewById(R.id.include_edittop);
        editTopToolLeft = editTopTool.findViewById(R.id.toolbar_left);
        editTopToolTitle = editTopTool.findViewById(R.id.toolbar_title);
        editTopToolRight = editTopTool.findViewById(R.id.toolbar_right);

        editBottomTool = findViewById(R.id.include_editbottom);
        editBottomToolLeft = editBottomTool.findViewById(R.id.toolbar_left);
        editBottomToolTitle = editBottomTool.findViewById(R.id.toolbar_title);
        editBottomToolRight = editBottomTool.findViewById(R.id.toolbar_right);

        editTopToolLeft.setText("全选");
        editTopToolLeft.setOnClickListener(this);
        // The top edit bar's left button loses its icon and is recoloured so it reads as a
        // text-only select-all action.
        editTopToolLeft.setCompoundDrawables(null, null, null, null);
        editTopToolLeft.setTextColor(ContextCompat.getColor(this, R.color.app358efc));
        editTopToolTitle.setText(toolTitle.getText());
        editTopToolRight.setText("取消");
        editTopToolRight.setOnClickListener(this);

        // Only the middle button of the bottom bar is used, as the pass action; its side buttons
        // are invisible and get no listener.
        editBottomToolLeft.setVisibility(View.INVISIBLE);
        editBottomToolTitle.setText("通过");
        editBottomToolTitle.setOnClickListener(this);
        editBottomToolTitle.setCompoundDrawables(ContextCompat.getDrawable(this, R.mipmap.btn_pass_normal), null, null, null);
        editBottomToolRight.setVisibility(View.INVISIBLE);

        init();
    }

    public void init() {

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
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

        reload(mRefresh);
    }

    public void reload(final RefreshLayout refreshlayout) {
        // lastOrDefault yields the item to page from, or null. Its timeline number goes into the
        // request along with mRefresh.getLoadMax(), and the same item is handed back to
        // notifyDataSetChanged on both the success and the failure path.
        final PersonAuditCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);
        ApiService.get_Timeline_GetAuditTimelines(new Handler(),
                lastItem == null ? null : lastItem.mstr.getTimeline_no(),
                mRefresh.getLoadMax(),
                new ApiCallback<List<ApiModelTimelineMstr>>() {
                    @Override
                    public void compliateFinish(boolean success, List<ApiModelTimelineMstr> model, String result) {
                        if (success == false) {
                            if (refreshlayout != null) {
                                ZFDialogUtils.showToastCenter(PersonAuditActivity.this, result, Toast.LENGTH_SHORT);
                            }
                            // The toast depends on a refresh layout being passed, but the notify
                            // call always runs, so the refresh or load-more still ends.
                            mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                            return;
                        }

                        // Each new cell starts with isEdit false, so a page loaded while edit mode
                        // is on shows no check buttons until the mode is toggled again.
                        List<PersonAuditCellModel> cells = Linq4j
                                .asEnumerable(model)
                                .select(new Function1<ApiModelTimelineMstr, PersonAuditCellModel>() {
                                    @Override
                                    public PersonAuditCellModel apply(ApiModelTimelineMstr model) {
                                        PersonAuditCellModel cell = new PersonAuditCellModel();
                                        cell.mstr = model;
                                        return cell;
                                    }
                                }).toList();

                        mRefresh.notifyDataSetChanged(refreshlayout, lastItem, cells);
                    }
                });
    }

    /**
     * 移除讯息cellmodel
     *
     * @param timeline_nos
     */
    private void removeCell(final List<String> timeline_nos) {
        // Walks backwards so removing index i never shifts the indices still to be checked; every
        // cell whose number is in the list goes, e.g. source [A,B,C] with [A,C] removes index 2
        // and then index 0.
        for (int i = mListViewAdapter.getSource().size() - 1; i >= 0; i--) {
            if (timeline_nos.contains(mListViewAdapter.getSource().get(i).mstr.getTimeline_no())) {
                mListViewAdapter.getSource().remove(i);
                mListViewAdapter.notifyItemRemoved(i);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the detail screen removes a cell; its timeline number is
        // wrapped in a one-element list so removeCell can be reused.
        if (requestCode == PersonAuditDetlActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String _timeline_no = PersonAuditDetlActivity.getResultTimelineNo(data);
            List<String> lst = new ArrayList<>();
            lst.add(_timeline_no);
            removeCell(lst);
        }
    }

    /**
     * Reads edit mode from the top edit bar's visibility, so it must run after onClick has
     * switched the toolbars.
     */
    public void RefreshEdit() {
        Boolean isEdit = editTopTool.getVisibility() == View.VISIBLE;
        for (PersonAuditCellModel cell : mListViewAdapter.getSource()) {
            cell.isEdit = isEdit;
        }
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Collects the numbers of the selected cells in source order; with none selected it only shows
     * a toast and sends no request.
     */
    public void Save() {
        List<String> timeline_nos = new ArrayList<>();
        for (PersonAuditCellModel cell : mListViewAdapter.getSource()) {
            if (cell.isSelect) {
                timeline_nos.add(cell.mstr.getTimeline_no());
            }
        }
        if (timeline_nos.size() == 0) {
            ZFDialogUtils.showToastCenter(this, "请选择", Toast.LENGTH_SHORT);
            return;
        }

        ApiService.post_Timeline_AddAudit(new Handler(),
                timeline_nos.toArray(new String[timeline_nos.size()]),
                true,
                null,
                new ApiCallback<Boolean>() {
                    @Override
                    public void compliateFinish(boolean success, Boolean model, String result) {
                        if (!success) {
                            ZFDialogUtils.showToastCenter(PersonAuditActivity.this, result, Toast.LENGTH_SHORT);
                            return;
                        }

                        // 更新
                        removeCell(timeline_nos);
                        ZFDialogUtils.showToastCenter(PersonAuditActivity.this, "成功", Toast.LENGTH_SHORT);
                    }
                });

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.toolbar_right) {
            // GONE means edit mode is off: entering it shows both edit bars and hides the normal
            // toolbar, and leaving it does the reverse.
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
        } else if (id == R.id.toolbar_left && v == editTopToolLeft) {
            // Select-all flips its own selected state and applies it to every loaded cell, so a
            // second tap clears all selections.
            editTopToolLeft.setSelected(!editTopToolLeft.isSelected());
            editTopToolLeft.setText(editTopToolLeft.isSelected() ? "取消全选" : "全选");
            for (PersonAuditCellModel cell : mListViewAdapter.getSource()) {
                cell.isSelect = editTopToolLeft.isSelected();
            }
            mListViewAdapter.notifyDataSetChanged();
        } else if (id == R.id.toolbar_title && v == editBottomToolTitle) {
            Save();
        } else {
            super.onClick(v);
        }
    }


}
