/*
 * Shows a paged list of notice comments fetched from the API. onCreate sets the layout and title
 * and then calls init, which wires the RecyclerView, its adapter and the BaseSmartRefreshLayout.
 * Pull-to-refresh and load-more both call reload. reload sends the last shown comment's ticks and
 * mRefresh's page size, wraps each returned comment in a MessageCommentCellModel, and hands the
 * page to mRefresh together with that same last item.
 */
package com.nordemex.baby.area.Message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelNoticeComment;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class MessageCommentActivity extends BasePopActivity {
    public static final String TAG = MessageCommentActivity.class.getSimpleName();



    /*
    显示列表
    */
    RecyclerView mListView;
    RecyclerAdapterGeneric<MessageCommentCellModel> mListViewAdapter;
    BaseSmartRefreshLayout mRefresh;

    /**
     * Launches this screen from another activity with no extras. The list loads by itself in
     * onCreate.
     */
    public static void startActivity(Activity activity) {
        Intent intent = new Intent(activity, MessageCommentActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_message_comment);
        toolTitle.setText("评论");
        // Must follow setContentView, since init looks up list_main and refresh_main in that
        // layout.
        init();

    }

    public void init() {

        /*　初始化列表　*/
        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mListView.setLayoutManager(linearLayoutManager);
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        // The adapter is bound before the first reload, because reload reads the last item from
        // mRefresh and updates the list through it.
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

        // The first load passes mRefresh itself, so a failure shows a toast.
        reload(mRefresh);
    }

    /***
     * 获取消息
     *
     */
    public void reload(final RefreshLayout refreshlayout) {
        // On a refresh with an empty list, lastOrDefault gives null and the request is sent with
        // ticks 0. Otherwise the request carries the last comment's comment_ticks, so a load-more
        // continues after it.
        final MessageCommentCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);

        ApiService.get_Notice_GetNoticesComment(new Handler(), lastItem == null ? 0L : lastItem.comment.getComment_ticks(), mRefresh.getLoadMax(), new ApiCallback<List<ApiModelNoticeComment>>() {
            @Override
            public void compliateFinish(boolean isSucc, List<ApiModelNoticeComment> data, String error) {
                if (!isSucc) {
                    if (refreshlayout != null) {
                        ZFDialogUtils.showToastCenter(MessageCommentActivity.this, error, Toast.LENGTH_SHORT);
                    }
                    // Passing lastItem with a null list lets mRefresh close the refresh or
                    // load-more that began from that item, while the rows already shown stay in
                    // place.
                    mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                    return;
                }

                /*
                重置页面消息
                 */

                List<MessageCommentCellModel> result =
                        Linq4j.asEnumerable(data).select(new Function1<ApiModelNoticeComment, MessageCommentCellModel>() {
                            @Override
                            public MessageCommentCellModel apply(ApiModelNoticeComment v1) {
                                MessageCommentCellModel model = new MessageCommentCellModel();
                                model.comment = v1;
                                return model;
                            }
                        }).toList();

                // The lastItem captured before the request is passed back, so the new page matches
                // the cursor the request used.
                mRefresh.notifyDataSetChanged(refreshlayout, lastItem, result);
            }
        });


    }
}
