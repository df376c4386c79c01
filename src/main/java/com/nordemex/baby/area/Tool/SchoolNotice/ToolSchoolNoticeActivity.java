/*
 * Shows the school's notices as a paged list with pull-to-refresh and load-more, and both of these
 * go through reload. It also lets users who may publish create new notices and delete existing
 * ones. Every page request goes through the refresh layout bound to the adapter, which supplies
 * the last loaded item as a cursor and receives the result to update the list. Publishing runs in
 * a separate activity started for result, and a successful return reloads the list. Deleting
 * removes the row locally once the server confirms it.
 */
package com.nordemex.baby.area.Tool.SchoolNotice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.BaseToolActivity;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelNewsMstr;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.baby.library.ui.SwipeItemLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;
import com.nordemex.ui.hud.ZFProgressHUD;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolSchoolNoticeActivity extends BaseToolActivity {

    public static final String TAG = "ToolSchoolNoticeActivity";

    BaseSmartRefreshLayout mRefresh;
    RecyclerView mListView;
    RecyclerAdapterGeneric<ToolSchoolNoticeCellModel> mListViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_schoolnotice);
        init();
    }

    public void init(){
        ImageButton btn_new = findViewById(R.id.btn_new);
        btn_new.setOnClickListener(this);

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);

        //只有学校才能发布公告
        if(GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School) {
            ApiModelUserInfo _userInfo = ApiModelUserInfo.Cache.get(MyApplication.getUid());
            // On the school platform, the new button and the swipe touch handling are enabled
            // unless the cached user type is one of these two values; other users see a list they
            // cannot change.
            if(!(_userInfo.getUser_type().equals("教师") || _userInfo.getUser_type().equals("保育员"))) {
                btn_new.setVisibility(View.VISIBLE);

                mListView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));
            }
        }

        mRefresh = findViewById(R.id.refresh_main);
        // Bound before the first reload, since reload reads mRefresh for the cursor, the page size
        // and the update of the list.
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
        // A null cursor requests the first page; otherwise the news_public_no of the last loaded
        // notice marks where the next page starts.
        final ToolSchoolNoticeCellModel _last = mRefresh.lastOrDefault(refreshlayout);
        ApiService.get_News_GetNews(new Handler(), _last == null ? null : _last.getMstr().getNews_public_no(), getStud_id(),getSchool_id(), mRefresh.getLoadMax(), new ApiCallback<List<ApiModelNewsMstr>>() {
            @Override
            public void compliateFinish(boolean success, List<ApiModelNewsMstr> result, String msg) {
                // On failure the layout is still notified with a null list so its refresh or
                // load-more state can end; the toast appears only when a layout was passed.
                if (!success) {
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(ToolSchoolNoticeActivity.this, msg, Toast.LENGTH_SHORT);
                    }
                    mRefresh.notifyDataSetChanged(refreshlayout, _last, null);
                    return;
                }
                List<ToolSchoolNoticeCellModel> _list = Linq4j.asEnumerable(result).select(new Function1<ApiModelNewsMstr, ToolSchoolNoticeCellModel>() {
                    @Override
                    public ToolSchoolNoticeCellModel apply(ApiModelNewsMstr v1) {
                        ToolSchoolNoticeCellModel _item = new ToolSchoolNoticeCellModel();
                        _item.setMstr(v1);
                        return _item;
                    }
                }).toList();
                mRefresh.notifyDataSetChanged(refreshlayout, _last, _list);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the publishing screen reloads the list; cancelling leaves the list
        // as it is.
        if(requestCode == ToolSchoolNoticeNewActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK){
            reload(mRefresh);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_new:{
                // Started for result so that onActivityResult can refresh the list after a notice
                // is posted.
                ToolSchoolNoticeNewActivity.startActivity(this, getSchool_id());
                break;
            }
            default:{
                super.onClick(v);
                break;
            }
        }
    }

    /**
     * 删除学校公告
     */
    public void DeleteItem(final ToolSchoolNoticeCellModel cellModel){
        // The overlay is dismissed first in the callback, before either outcome is handled.
        final ZFProgressHUD hud = ZFProgressHUD.create(this).setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE).setLabel("删除中...").show();
        ApiService.post_News_DeleteNews(new Handler(), cellModel.getMstr().getNews_no(), new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean success, Boolean result, String msg) {
                hud.dismiss();
                if(!success){
                    ZFDialogUtils.showToastCenter(ToolSchoolNoticeActivity.this, msg, Toast.LENGTH_SHORT);
                    return;
                }

                // The row is removed only after the server reports success; on failure the list is
                // left unchanged and the server message is shown.
                mListViewAdapter.getSource().remove(cellModel);
                mListViewAdapter.notifyItemRemoved(cellModel.getCellIndex());
            }
        });
    }
}
