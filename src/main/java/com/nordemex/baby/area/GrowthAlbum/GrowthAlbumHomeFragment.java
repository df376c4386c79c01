/*
 * Loads the user's students on the Family platform, or their schools on any other platform, and
 * shows them as a list whose rows open a growth-album mini-program. init wires the RecyclerView,
 * adapter and refresh layout and then fetches once, and onShow fetches again each time the
 * fragment is shown. refreshData picks the student or school request. Its callback maps each
 * record into a ToolItemCellModel, stores the rows in source, and search pushes them into the list
 * through mRefresh. A result with exactly one record opens the mini-program at once through
 * openUniApp, while with other counts the user taps a row, which calls the same openUniApp.
 */
package com.nordemex.baby.area.GrowthAlbum;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.area.Tool.MySplashView;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelSchoolMstr;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.library.ui.BaseMainFragment;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class GrowthAlbumHomeFragment extends BaseMainFragment {

    /**
     * Set in init from the fragment view. It is later used for the school-branch toast and for
     * starting the mini-program.
     */
    Context mContext;
    SearchView svMain;

    /*
    搜索
    */
    private List<ToolItemCellModel> source;

    /*
    显示列表
    */
    RecyclerView mListView;
    RecyclerAdapterGeneric<ToolItemCellModel> mListViewAdapter;
    /**
     * Every list update goes through mRefresh.notifyDataSetChanged, not straight to the adapter.
     */
    BaseSmartRefreshLayout mRefresh;

    /*
    初始化UI
    */
    @Override
    public void init() {

        /*
        初始化顶部栏 top bar
        */
        mContext = getFragmemtView().getContext();
        getFragmemtView().findViewById(R.id.zyo_nav_main_top).setBackgroundColor(getResources().getColor(R.color.appfff8c4));

        TextView navTitle = getFragmemtView().findViewById(R.id.nav_main_top_title);
        navTitle.setText(R.string.title_nav_item_growthalbum);
        /*　初始化列表　*/
        mListView = getFragmemtView().findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<ToolItemCellModel>(mContext);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.addItemDecoration(UIUtils.DefaultDividerItemDecoration(mContext, 15));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = getFragmemtView().findViewById(R.id.refresh_main);
        // Load-more is turned off because the student and school requests take no paging
        // arguments, so every refresh reloads the whole list.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshData(refreshlayout);
            }
        });
        // Runs the same full reload as pull-to-refresh. It does not page.
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshData(refreshLayout);
            }
        });

        // The first fetch passes mRefresh as the layout, so a failure here still shows a toast.
        refreshData(mRefresh);
    }


    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_growthalbum_home;
    }

    /*
    当UI显示的时候　刷新数据
    */
    @Override
    public void onShow() {
        // Fetches again on every show. If the result still holds exactly one record, the album
        // opens again each time the fragment becomes visible.
        refreshData(mRefresh);
    }


    /////////////////UI 事件/////////////////////////////
    private void refreshData(RefreshLayout refreshlayout) {
        // Family lists students. Every other platform value lists schools.
        if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family) {
            getUserStud(refreshlayout);
        } else {
            getUserSchool(refreshlayout);
        }
    }

    /*  处理搜索 */
    private void search() {
        // Copies every entry of source into a new list in the same order, dropping none.
        List<ToolItemCellModel> list = new ArrayList<>();
        for (ToolItemCellModel item : source) {
            item.mstr.getItem_name();
            item.mstr.getItem_id();
            list.add(item);
        }
        // Hands the full list to mRefresh with no last item, because this list is never paged.
        mRefresh.notifyDataSetChanged(mRefresh, null, list);
    }

    /*获取学生信息*/
    public void getUserStud(final RefreshLayout refreshlayout) {
        ApiService.get_User_Studs(new Handler(), new ApiCallback<List<ApiModelStudMstr>>() {
            @Override
            public void compliateFinish(boolean isSucc, List<ApiModelStudMstr> data, String error) {
                // The toast appears only when a refresh layout was passed in. On failure, source
                // keeps the rows from the last successful fetch and the refresh layout is told the
                // request ended.
                if (!isSucc) {
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(getFragmemtView().getContext(), error, Toast.LENGTH_SHORT);
                    }
                    mRefresh.notifyDataSetChanged(refreshlayout, null, null);
                    return;
                }

                // Each student becomes one row in the same order: item_id is stud_id, the name is
                // stud_name, and the description is the fixed text. The row starts unselected with
                // its arrow shown.
                source = Linq4j.asEnumerable(data).select(new Function1<ApiModelStudMstr, ToolItemCellModel>() {
                    @Override
                    public ToolItemCellModel apply(ApiModelStudMstr v1) {

                        ToolItemCellModel model = new ToolItemCellModel();

                        GrowthAlbumCellModel tool = new GrowthAlbumCellModel();
                        tool.setItem_id(v1.getStud_id());
                        tool.setItem_name(v1.getStud_name());
                        tool.setItem_desc("点击进入");

                        model.mstr = tool;
                        model.isSelect = false;
                        model.isShowArrow = true;
                        return model;
                    }
                }).toList();

                // With exactly one student the album opens straight away. search still runs below,
                // so coming back shows that single row, while zero or several students wait for a
                // tap.
                if (data.size() == 1) {
                    String stud_id = data.get(0).getStud_id();

                    openUniApp(stud_id);
                }

                search();
            }
        });
    }

    /*获取校园信息*/
    public void getUserSchool(final RefreshLayout refreshlayout) {
        ApiService.get_User_Schools(new Handler(), new ApiCallback<List<ApiModelSchoolMstr>>() {
            @Override
            public void compliateFinish(boolean isSucc, List<ApiModelSchoolMstr> data, String error) {
                // Same failure handling as the student request, but the toast uses mContext
                // instead of the fragment view's context.
                if (!isSucc) {
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(mContext, error, Toast.LENGTH_SHORT);
                    }
                    mRefresh.notifyDataSetChanged(refreshlayout, null, null);
                    return;
                }

                // Same mapping as for students, except that item_id holds school_id, so openUniApp
                // treats it as the school itself.
                source = Linq4j.asEnumerable(data).select(new Function1<ApiModelSchoolMstr, ToolItemCellModel>() {
                    @Override
                    public ToolItemCellModel apply(ApiModelSchoolMstr v1) {

                        ToolItemCellModel model = new ToolItemCellModel();

                        GrowthAlbumCellModel tool = new GrowthAlbumCellModel();
                        tool.setItem_id(v1.getSchool_id());
                        tool.setItem_name(v1.getSchool_name());
                        tool.setItem_desc("点击进入");

                        model.mstr = tool;
                        model.isSelect = false;
                        model.isShowArrow = true;
                        return model;
                    }
                }).toList();

                // The single-school shortcut mirrors the single-student case above.
                if (data.size() == 1) {
                    String school_id = data.get(0).getSchool_id();
                    openUniApp(school_id);
                }

                search();

            }
        });

    }

    /**
     * On Family, item_id is a student id: school_id comes from that cached student, and stud_id
     * is item_id. On School, item_id is the school id and no stud_id is sent.
     */
    public void openUniApp(String item_id) {

        // Any exception while building args or starting the app is printed and swallowed, so a
        // failed launch leaves the user on the list with no message.
        try {
            UniJSONObject args = new UniJSONObject();

            String appid = GlobalConfig.kUniBabyAppId;
            String stud_id = "";
            String school_id = "";
            String uri = "";
            if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family) {
                school_id = ApiModelStudMstr.Cache.get(item_id).getLast_school_id();
            } else {
                school_id = item_id;
            }
            //校园页面为老师
            if (GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.School) {
                uri = "pages/GrowthAlbum/teacher/index";
            } else {
                //家庭页面为家长
                uri = "pages/GrowthAlbum/parent/Index";
                stud_id = item_id;
                args.put("stud_id", stud_id);
            }


            // school_id is sent on both platforms, while stud_id is added only on the parent page.
            args.put("school_id", school_id);

            // MySplashView is the splash class given to the SDK for the launch.
            DCUniMPSDK.getInstance().startApp(mContext, appid, MySplashView.class, uri, args);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /*
    Cell Model
     */
    public class ToolItemCellModel extends AdapterCellModel {

        /**
         * Must be set before layoutSubviews runs. Both mappers fill it with the id, name and fixed
         * description.
         */
        public GrowthAlbumCellModel mstr;

        public boolean isSelect;
        /**
         * Defaults to hidden. Both mappers switch it on, so every listed row shows the arrow.
         */
        public boolean isShowArrow = false;

        @Override
        public int getCellLayoutID() {
            // Reuses the school-selection cell layout, which has the name, description and arrow
            // views read below.
            return R.layout.cell_selectschool_item;
        }

        @Override
        public void layoutSubviews(Context context, View view) {
            TextView lblName = view.findViewById(R.id.lbl_name);
            TextView lblDesc = view.findViewById(R.id.lbl_desc);
            ImageView imgArrow = view.findViewById(R.id.img_right_arrow);


            lblName.setText(mstr.getItem_name());
            lblDesc.setText(mstr.getItem_desc());
            imgArrow.setVisibility(isShowArrow ? View.VISIBLE : View.GONE);


            //选择默认的成员，用于进入成长册
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap opens the album for this row's id through the enclosing fragment's
                    // openUniApp. ToolItemCellModel is an inner class, so it can reach that
                    // method.
                    openUniApp(mstr.getItem_id());
                }
            });


        }
    }
}
