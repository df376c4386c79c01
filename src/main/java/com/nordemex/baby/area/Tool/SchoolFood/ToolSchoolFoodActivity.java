/*
 * Lists a school's daily food posts with pull-to-refresh and load-more. For some users it also
 * shows two tabs, a create button and swipe actions. init wires the list, adapter, refresh layout
 * and tab listener, then triggers autoRefresh. Every fetch goes through reload, which pages by the
 * last cell's food public number. reload maps results into cells that hold only the food number,
 * the school id and the tab selected at mapping time. onActivityResult reacts to the detail and
 * create/edit screens, and Revoke withdraws a post on the server, then drops its cell.
 */
package com.nordemex.baby.area.Tool.SchoolFood;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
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
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.baby.library.ui.SwipeItemLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.core.utils.ZFObjectUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;
import com.nordemex.ui.hud.ZFProgressHUD;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;
import org.apache.calcite.linq4j.function.Predicate1;

public class ToolSchoolFoodActivity extends BaseToolActivity {

    public static final String TAG = "ToolSchoolFoodActivity";

    RecyclerAdapterGeneric<ToolSchoolFoodCellModel> mListViewAdapter;
    RecyclerView mListView;
    BaseSmartRefreshLayout mRefresh;
    /**
     * The selected tab decides which set of posts is requested and which buttons the cells show.
     */
    TabLayout tabMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tool_schoolfood);
        init();
    }

    public void init(){
        tabMain = findViewById(R.id.tab_main);

        ImageButton btn_new = findViewById(R.id.btn_new);
        // Clicks go to this activity's onClick, which opens the create screen for the current
        // school.
        btn_new.setOnClickListener(this);

        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setEmptyView(findViewById(R.id.empty));
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });

        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });

        // Switching tabs empties the rows at once, so cells stamped with the old tabIndex do not
        // stay visible while the new tab loads. autoRefresh then fetches the first page for the
        // new tab.
        tabMain.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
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


        // The create button, the tabs and swipe gestures are enabled only on the School platform
        // and only for users whose cached user type is not "教师". Otherwise these views keep
        // whatever visibility the layout gives them.
        if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School &&
                !ApiModelUserInfo.Cache.get(MyApplication.getUid()).getUser_type().equals("教师")) {

            btn_new.setVisibility(View.VISIBLE);
            tabMain.setVisibility(View.VISIBLE);

            //滑动操作机制
            mListView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(this));;
        }

        // autoRefresh runs the first load through the refresh listener and so through reload,
        // instead of calling reload directly.
        mRefresh.autoRefresh();
    }

    public void reload(final RefreshLayout refreshlayout){
        final ToolSchoolFoodCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);

        ApiService.get_Food_GetFoods(
                new Handler(),
                tabMain.getSelectedTabPosition() == 0 ? true : false,
                lastItem == null ? null : lastItem.getMstr().getFood_public_no(),
                getStud_id(),
                getSchool_id(),
                mRefresh.getLoadMax(),
                new ApiCallback<List<ApiModelFoodMstr>>() {
                    @Override
                    public void compliateFinish(boolean success, List<ApiModelFoodMstr> result, String info) {
                        if (!success) {
                            // The toast appears only when a layout was passed. The layout is still
                            // notified with a null list and the same lastItem.
                            if (refreshlayout != null)
                                ZFDialogUtils.showToastCenter(ToolSchoolFoodActivity.this, info, Toast.LENGTH_SHORT);

                            mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                        } else {
                            // Cells store only identifiers; the post itself is read from
                            // ApiModelFoodMstr.Cache whenever a cell is laid out. The tab position
                            // is read here, so each cell carries the tab that is selected when the
                            // response arrives.
                            List<ToolSchoolFoodCellModel> items = Linq4j.asEnumerable(result).select(new Function1<ApiModelFoodMstr, ToolSchoolFoodCellModel>() {
                                @Override
                                public ToolSchoolFoodCellModel apply(ApiModelFoodMstr item) {
                                    ToolSchoolFoodCellModel cellModel = new ToolSchoolFoodCellModel();
                                    cellModel.food_no = item.getFood_no();
                                    cellModel.school_id = getSchool_id();
                                    cellModel.tabIndex = tabMain.getSelectedTabPosition();

                                    return cellModel;
                                }
                            }).toList();

                            mRefresh.notifyDataSetChanged(refreshlayout, lastItem, items);
                        }
                    }
                });
    }

    @Override
    public void onClick(final View v) {

        switch (v.getId()) {
            case R.id.btn_new:
                // A null food number opens the screen to create a new post rather than to edit
                // one.
                ToolSchoolFoodNewActivity.startActivity(this, getSchool_id(),null);
                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ToolSchoolFoodDetlActivity.REQUEST_CODE:
                // Coming back from the detail screen rebinds the existing cells. Each cell rereads
                // its post from the cache during layout, so there is no refetch.
                mListViewAdapter.notifyDataSetChanged();
                break;
            case ToolSchoolFoodNewActivity.REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // An empty or null returned number reloads the list through mRefresh. A
                    // non-empty number removes the first cell whose food_no matches it, ignoring
                    // case.
                    final String food_no = ToolSchoolFoodNewActivity.getResultFoodNo(data);
                    if(ZFObjectUtils.isNullOrEmpty(food_no)){
                        reload(mRefresh);
                    }else{
                        final ToolSchoolFoodCellModel item = Linq4j.asEnumerable(mListViewAdapter.getSource()).first(new Predicate1<ToolSchoolFoodCellModel>() {
                            @Override
                            public boolean apply(ToolSchoolFoodCellModel item) {
                                return item.food_no.equalsIgnoreCase(food_no);
                            }
                        });
                        // Removes the cell from the source list, then reports the removal at the
                        // index stored on that cell.
                        mListViewAdapter.getSource().remove(item);
                        mListViewAdapter.notifyItemRemoved(item.getCellIndex());
                    }
                }
                break;
        }
    }

    /**
     * Shows an annular progress HUD labelled "撤销中..." while the revoke request runs, and dismisses
     * it whatever the outcome. On success the cell is removed from the adapter source and the
     * removal is reported at its cell index. On failure the server message is toasted and the list
     * is left unchanged. Cells call this from their revoke button.
     */
    public void Revoke(final ToolSchoolFoodCellModel cellModel) {
        final ZFProgressHUD hud = ZFProgressHUD.create(this)
                .setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel("撤销中...")
                .show();

        ApiService.post_Food_Revoke(new Handler(), cellModel.food_no, new ApiCallback<Boolean>() {
            @Override
            public void compliateFinish(boolean success, Boolean result, String info) {
                hud.dismiss();

                if (success == false) {
                    ZFDialogUtils.showToastCenter(ToolSchoolFoodActivity.this, info, Toast.LENGTH_SHORT);
                } else {
                    mListViewAdapter.getSource().remove(cellModel);
                    mListViewAdapter.notifyItemRemoved(cellModel.getCellIndex());
                }
            }
        });
    }
}
