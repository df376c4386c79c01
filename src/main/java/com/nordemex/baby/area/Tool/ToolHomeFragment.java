/*
 * Tools home screen with a horizontal list of one head per student and a pager with one menu page
 * per student, kept in step by index. init wires the pager, list and pull-to-refresh layout, then
 * loads once. reload fetches the user's students and builds heads and pages from the same list in
 * the same order, so head i and page i belong to the same student. RefreshHead then marks the head
 * whose index equals the pager's current page as selected.
 */
package com.nordemex.baby.area.Tool;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.ui.BaseMainFragment;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.PagerAdapterGeneric;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolHomeFragment extends BaseMainFragment {


    public static final String TAG = "ToolHomeFragment";

    ViewPager mMenuPageView;
    PagerAdapterGeneric<ToolHomeMenuPageModel> mMenuPageViewAdapter;


    RecyclerView mheadListView;
    RecyclerAdapterGeneric<ToolHomeHeadCellModel> mheadGridViewAdapter;
    BaseSmartRefreshLayout mRefresh;


	/**
	 * One listener is shared by every head built in reload. A tap on the already current page does
	 * nothing. Otherwise setCurrentItem also fires onPageSelected, so RefreshHead may run twice
	 * with the same result.
	 */
	ToolHomeHeadCellModel.OnItemClickListener headClickListener = new ToolHomeHeadCellModel.OnItemClickListener() {
		@Override
		public void OnClick(int index) {

			if (mMenuPageView.getCurrentItem() != index) {

				mMenuPageView.setCurrentItem(index);
				RefreshHead();
			}
		}
	};

	/**
	 * Must run once the fragment view exists, since every view is looked up from it. It ends with
	 * a first load passing the refresh layout.
	 */
	public void init() {


        Context context = getFragmemtView().getContext();


        mMenuPageView = getFragmemtView().findViewById(R.id.page_menu);
        mMenuPageViewAdapter = new PagerAdapterGeneric<>(context);
        mMenuPageView.setAdapter(mMenuPageViewAdapter);
        mMenuPageView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                RefreshHead();

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mheadListView =  getFragmemtView().findViewById(R.id.list_stud_head);
        LinearLayoutManager ms = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        mheadListView.setLayoutManager(ms);
        mheadGridViewAdapter = new RecyclerAdapterGeneric<ToolHomeHeadCellModel>(context);
		mheadListView.setAdapter(mheadGridViewAdapter);

        mRefresh = getFragmemtView().findViewById(R.id.refresh_main);
		// reload hands new heads to the refresh layout rather than to the adapter directly, so the
		// two must stay bound.
		mRefresh.bindAdapter(mheadGridViewAdapter);


        // Load-more is off, so only pulling to refresh calls reload again.
        mRefresh.setLoadMax(0);
        mRefresh.setEnableLoadMore(false);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                reload(refreshLayout);
            }
        });

        reload(mRefresh);
    }


    /**
     * The callback rebuilds both sources from one student list. refreshLayout is passed on to the
     * refresh layout's notify call and also decides whether a failure is reported.
     */
    public void reload(RefreshLayout refreshLayout) {

        ApiService.get_User_Studs(new Handler(),new ApiCallback<List<ApiModelStudMstr>>(){
            @Override
            public void compliateFinish(boolean success, List<ApiModelStudMstr> studs, String errorMsg) {
                // On failure a toast shows only when a refresh layout was passed, and both lists
                // keep their old content.
                if(!success){
                    if(refreshLayout!=null) {
                        ZFDialogUtils.showToastCenter(getFragmemtView().getContext(), errorMsg, Toast.LENGTH_SHORT);
                    }
                    return;
                }


                // Each head gets only the student id and the shared listener. The cell reads name
                // and avatar from the student cache when it lays itself out.
                List<ToolHomeHeadCellModel> heads = Linq4j.asEnumerable(studs).select(new Function1<ApiModelStudMstr, ToolHomeHeadCellModel>() {
                    @Override
                    public ToolHomeHeadCellModel apply(ApiModelStudMstr stud) {
                        ToolHomeHeadCellModel h = new ToolHomeHeadCellModel();
                        h.stud_id = stud.getStud_id();
                        h.clickListener = headClickListener;
                        return h;
                    }
                }).toList();



                // Pages are mapped from the same list in the same order, so page i and head i come
                // from studs.get(i).
                List<ToolHomeMenuPageModel> pages = Linq4j.asEnumerable(studs).select(new Function1<ApiModelStudMstr, ToolHomeMenuPageModel>() {
                    @Override
                    public ToolHomeMenuPageModel apply(ApiModelStudMstr stud) {
                        ToolHomeMenuPageModel p = new ToolHomeMenuPageModel(getFragmemtView().getContext());
                        p.stud_id = stud.getStud_id();
                        return p;
                    }
                }).toList();



                // The page source is replaced in place and then notified. An empty result leaves
                // no pages.
                mMenuPageViewAdapter.getSource().clear();
                mMenuPageViewAdapter.getSource().addAll(pages);
                mMenuPageViewAdapter.notifyDataSetChanged();


                mRefresh.notifyDataSetChanged(refreshLayout,null,heads);

                // Runs after both sources are replaced, so selection is matched against the new
                // heads. With three students and page 1 current, only head 1 is marked.
                RefreshHead();
            }
        });
    }

    /**
     * Sets every head's flag, marking at most one as selected. None is marked when the current
     * page index is past the last head.
     */
    public void RefreshHead(){
        for (int i = 0; i < mheadGridViewAdapter.getSource().size(); i++) {
            boolean isSelect = i == this.mMenuPageView.getCurrentItem();
            ToolHomeHeadCellModel cellModel = mheadGridViewAdapter.getSource().get(i);
            cellModel.isSelect = isSelect;

        }
        mheadGridViewAdapter.notifyDataSetChanged();
    }

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_tool_home;
    }

}
