/*
 * Shows the message home screen: a header with comment and praise counters that open their own
 * list screens, and a paged list of notices that can be refreshed, extended and have rows deleted.
 * init wires the views and refresh callbacks, calls reload once, then registers a sync receiver.
 * reload fetches both counters and the list page that follows the list's last item, and the same
 * reload runs for pull-to-refresh, load-more and every resume. The adapter is shared state: reload
 * hands pages to the refresh layout bound to it, while DeleteItem edits its source list directly,
 * and onDestroy unregisters the receiver that initSync registered.
 */
package com.nordemex.baby.area.Message;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelNoticeMstr;
import com.nordemex.baby.library.ui.BaseMainFragment;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.baby.library.ui.SwipeItemLayout;
import com.nordemex.baby.service.SyncReceiver;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;
import com.nordemex.ui.hud.ZFProgressHUD;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class MessageHomeFragment extends BaseMainFragment implements View.OnClickListener {
    public static final String TAG = "MessageHomeFragment";


    RecyclerView mListView;
    RecyclerAdapterGeneric<MessageHomeCellModel> mListViewAdapter;
    TextView lblComment;
    TextView lblPraise;
    /**
     * Bound to the adapter in init; reload reads the paging anchor and page size from it and
     * passes each result back to it.
     */
    BaseSmartRefreshLayout mRefresh;
    /**
     * Kept as a field only so onDestroy can unregister the receiver that initSync registered.
     */
    SyncReceiver mSyncReceiver;

    @Override
    public int getFragmentLayoutId() {
        return R.layout.fragment_message_home;
    }

    @Override
    public void init() {
        // init needs the fragment view to exist already, because every lookup below goes through
        // getFragmemtView.
        Context ctx = getFragmemtView().getContext();

        TextView lblTitle = getFragmemtView().findViewById(R.id.nav_main_top_title);
        lblTitle.setText(R.string.title_nav_item_message);


        View headView = getFragmemtView().findViewById(R.id.layout_head);
        View viewPraise = headView.findViewById(R.id.view_praise);
        View viewComment = headView.findViewById(R.id.view_comment);

        viewPraise.setOnClickListener(this);
        viewComment.setOnClickListener(this);


        // On the Family platform the praise entry is hidden; its click listener is still set
        // above, but a view that is gone cannot be tapped.
        if(GlobalConfig.getPlatform() == GlobalConfig.AppPlatform.Family){
            viewPraise.setVisibility(View.GONE);
        }



        // These labels must be assigned before the first reload call below, since reload's counter
        // callbacks write straight into them.
        lblComment = headView.findViewById(R.id.lbl_comment);
        lblPraise = headView.findViewById(R.id.lbl_praise);



        mListView = getFragmemtView().findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(ctx);
        mListView.setLayoutManager(new LinearLayoutManager(ctx, OrientationHelper.VERTICAL, false));
        mListView.setAdapter(mListViewAdapter);
        mListView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(ctx));


        mRefresh = getFragmemtView().findViewById(R.id.refresh_main);
        // The adapter is bound before any reload runs, so notifyDataSetChanged in reload has a
        // list to update.
        mRefresh.bindAdapter(mListViewAdapter);
        mRefresh.setEmptyView(getFragmemtView().findViewById(R.id.empty));
        // Refresh and load-more both call the same reload; reload does not tell them apart itself
        // but passes the firing layout to mRefresh.lastOrDefault and notifyDataSetChanged.
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(final RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });
        mRefresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(final RefreshLayout refreshlayout) {
                reload(refreshlayout);
            }
        });

        // The first load passes mRefresh itself as the layout, not a layout from a listener
        // callback.
        reload(mRefresh);

        initSync();
    }


    /**
     * Shows a progress HUD and posts a delete for the cell's notice number; on failure the HUD
     * closes, the server message is toasted and the row stays. Each cell built in reload holds
     * this fragment in its fragment field, which gives cells a route to this method.
     */
    public void DeleteItem(final MessageHomeCellModel cellModel) {
        final ZFProgressHUD hud = ZFProgressHUD.create(getFragmemtView().getContext())
                .setStyle(ZFProgressHUD.Style.ANNULAR_DETERMINATE)
                .setLabel("删除中...")
                .show();

        ApiService.post_Notice_Delete(new Handler(), cellModel.mstr.getNotice_no(),
                new ApiCallback<Boolean>() {
                    @Override
                    public void compliateFinish(boolean successful, Boolean data, String message) {
                        hud.dismiss();
                        if (!successful) {
                            ZFDialogUtils.showToastCenter(getFragmemtView().getContext(), message, Toast.LENGTH_SHORT);
                            return;
                        }
                        // On success the model is removed from the adapter's own source list and
                        // only that position is reported as removed, so the rest of the list is
                        // not rebound.
                        mListViewAdapter.getSource().remove(cellModel);
                        mListViewAdapter.notifyItemRemoved(cellModel.getCellIndex());
                    }
                });
    }

    public void initSync() {
        mSyncReceiver = new SyncReceiver(getFragmemtView().getContext());
        mSyncReceiver.register();
        mSyncReceiver.SetSyncListener(new SyncReceiver.OnSyncListener() {

            @Override
            public void onNotice() {
            }
        });
    }

    /**
     * Sends three independent requests, each with its own Handler: the comment count, the praise
     * count and a page of notices. A failed count request returns early, so that label keeps its
     * old text and no message is shown.
     */
    public void reload(final RefreshLayout refreshlayout){

//单独获取一次评论或者用户点赞的人数
        ApiService.get_Notice_GetNoticesComment_Num(new Handler(), new ApiCallback<String>() {
            @Override
            public void compliateFinish(boolean successful, final String data, String message) {
                if (!successful) {
                    return;
                }
                lblComment.setText(data);
            }
        });
        ApiService.get_Notice_GetNoticesPraise_Num(new Handler(), new ApiCallback<String>() {
            @Override
            public void compliateFinish(boolean successful, final String data, String message) {
                if (!successful) {
                    return;
                }
                lblPraise.setText(data);
            }
        });



        final MessageHomeCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);  //获取上次请求结束 的最后一条数据
        // The anchor is the notice number of the last item lastOrDefault gives, or null when it
        // gives none; for example, with a last item numbered N, it asks for up to getLoadMax
        // notices keyed by N.
        ApiService.get_Notice_GetNotices(new Handler(), (lastItem == null) ? null : lastItem.mstr.getNotice_no(), mRefresh.getLoadMax(),
                new ApiCallback<List<ApiModelNoticeMstr>>() {
                    @Override
                    public void compliateFinish(boolean successful, List<ApiModelNoticeMstr> data, String message) {
                        // On failure a toast appears only when a layout was passed, but
                        // notifyDataSetChanged is still called with a null list, so the refresh
                        // layout learns the request ended.
                        if (!successful) {
                            if (refreshlayout != null) {
                                ZFDialogUtils.showToastCenter(getFragmemtView().getContext(), message, Toast.LENGTH_SHORT);
                            }
                            mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                            return;
                        }

                        // Each returned notice is wrapped in a new cell model that carries the
                        // notice and a back reference to this fragment, keeping the server order.
                        List<MessageHomeCellModel> newDataSource = Linq4j.asEnumerable(data)
                                .select(new Function1<ApiModelNoticeMstr, MessageHomeCellModel>() {
                                    @Override
                                    public MessageHomeCellModel apply(ApiModelNoticeMstr source) {
                                        MessageHomeCellModel newOne = new MessageHomeCellModel();
                                        newOne.mstr = source;
                                        newOne.fragment = MessageHomeFragment.this;
                                        return newOne;
                                    }
                                }).toList();
                        mRefresh.notifyDataSetChanged(refreshlayout, lastItem, newDataSource);
                    }
                });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mSyncReceiver != null) {
            // The null check covers a destroy that happens before initSync ever ran.
            mSyncReceiver.Unregister();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloading on every resume refreshes both counters and the list when the user comes back
        // from the comment or praise screen.
        reload(mRefresh);
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.view_comment:
                // Marks comments as visited on the server and ignores the result; the comment
                // screen opens without waiting, and the counter is fetched again by reload when
                // this fragment resumes.
                ApiService.changeNoticesComment_Is_visit(new Handler(), new ApiCallback<Boolean>() {
                    @Override
                    public void compliateFinish(boolean successful, Boolean data, String message) {

                    }
                });
                MessageCommentActivity.startActivity(getActivity());
                break;
            case R.id.view_praise:
                // Same pattern for praises: the visited flag is sent with the result ignored, then
                // the praise screen opens right away.
                ApiService.changeNoticesPraise_Is_visit(new Handler(), new ApiCallback<Boolean>() {
                    @Override
                    public void compliateFinish(boolean successful, Boolean data, String message) {

                    }
                });
                MessagePraiseActivity.startActivity(getActivity());
                break;
        }
    }
}
