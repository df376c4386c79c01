/*
 * Lists praise notices in a pull-to-refresh, load-more list, opened through the static
 * startActivity helper. onCreate sets the layout and title, then init binds the adapter to the
 * refresh layout, routes both refresh and load-more into reload, and calls reload once. reload
 * pages by the praise ticks of the last item and wraps each returned praise in a cell model that
 * it hands back to the refresh layout.
 */
package com.nordemex.baby.area.Message;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.ApiCallback;
import com.nordemex.baby.library.api.ApiService;
import com.nordemex.baby.library.api.model.ApiModelNoticePraise;
import com.nordemex.baby.library.ui.BasePopActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class MessagePraiseActivity extends BasePopActivity {
    public static final String TAG = "MessagePraiseActivity";

    RecyclerView mListView;
    RecyclerAdapterGeneric<MessagePraiseCellModel> mListViewAdapter;
    BaseSmartRefreshLayout mRefresh;

    /**
     * Needs an Activity rather than a plain Context, because it starts the screen straight from
     * the caller.
     */
    public static void startActivity(Activity ctx){
        ctx.startActivity(new Intent(ctx, MessagePraiseActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before init, since init's findViewById calls look up views
        // in this layout.
        setContentView(R.layout.activity_message_praise);

        this.toolTitle.setText("点赞");


        init();
    }

    public void init(){
        mListView = findViewById(R.id.list_main);
        mListViewAdapter = new RecyclerAdapterGeneric<>(this);
        mListView.setLayoutManager(new LinearLayoutManager(this,OrientationHelper.VERTICAL,false));
        mListView.setAdapter(mListViewAdapter);

        mRefresh = findViewById(R.id.refresh_main);
        mRefresh.bindAdapter(mListViewAdapter);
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

        reload(mRefresh);
    }
    public void reload(final RefreshLayout refreshlayout){
        // Asks the refresh layout, given the layout that fired, for the item to page after; it may
        // be null.
        final MessagePraiseCellModel lastItem = mRefresh.lastOrDefault(refreshlayout);
        // Pages by the praise ticks of the last item, sending 0L when there is none, where the
        // home list sends a null notice number; for example, a last item with ticks T asks for up
        // to getLoadMax praises keyed by T.
        ApiService.get_Notice_GetNoticesPraise( new Handler(), (lastItem == null) ? 0L : lastItem.praise.getPraise_ticks(), mRefresh.getLoadMax(),
                new ApiCallback<List<ApiModelNoticePraise>>() {
                    @Override
                    public void compliateFinish(boolean successful, List<ApiModelNoticePraise> data, String message) {
                        // Failure toasts only when a layout was passed, and still reports a null
                        // list so the refresh layout learns the request ended.
                        if (!successful) {
                            if (refreshlayout != null) {
                                ZFDialogUtils.showToastCenter(MessagePraiseActivity.this, message, Toast.LENGTH_SHORT);
                            }
                            mRefresh.notifyDataSetChanged(refreshlayout, lastItem, null);
                            return;
                        }

                        // Each praise gets a new cell model with only its praise set; unlike home
                        // cells, these hold no reference back to this activity.
                        List<MessagePraiseCellModel> newDataSource = Linq4j.asEnumerable(data)
                                .select(new Function1<ApiModelNoticePraise, MessagePraiseCellModel>() {
                                    @Override
                                    public MessagePraiseCellModel apply(ApiModelNoticePraise source) {
                                        MessagePraiseCellModel newOne = new MessagePraiseCellModel();
                                        newOne.praise = source;
                                        return newOne;
                                    }
                                }).toList();

                        mRefresh.notifyDataSetChanged(refreshlayout, lastItem, newDataSource);
                    }
                });
    }
}
