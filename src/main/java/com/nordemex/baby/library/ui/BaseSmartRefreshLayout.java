/*
 * Wraps a SmartRefreshLayout around one of two generic adapters and merges pages of results into
 * that adapter's source list. A caller binds an adapter, then calls lastOrDefault when a refresh
 * or load-more starts to get an anchor. It then fetches a page and passes it, with the anchor, to
 * notifyDataSetChanged(RefreshLayout, Object, List). A null anchor means refresh, which replaces
 * the list, and a non-null one means load-more, which appends. loadMax is the page size that
 * decides whether more data remains.
 */
package com.nordemex.baby.library.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.header.WaterDropHeader;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.nordemex.ui.adapter.AdapterGeneric;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;

public class BaseSmartRefreshLayout extends SmartRefreshLayout {
    private Context mContext;
    /**
     * Expected page size; a shorter page marks the end of data, and 0 or less turns that check
     * off.
     */
    private int loadMax=20;
    private View emptyView;
    public BaseSmartRefreshLayout(Context context) {
        super(context);
        mContext=context;
    }

    public BaseSmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
    }

    public BaseSmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
    }

    public int getLoadMax() {
        return loadMax;
    }

    public void setLoadMax(int loadMax) {
        this.loadMax = loadMax;
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    private AdapterGeneric mAdapterGeneric;

    /**
     * Each bind installs a fresh header and footer through resetDefaultSetting.
     */
    public void bindAdapter(AdapterGeneric adapterGeneric){
        mAdapterGeneric=adapterGeneric;
        resetDefaultSetting();
    }

    private RecyclerAdapterGeneric mRecyclerAdapterGeneric;

    public void bindAdapter(RecyclerAdapterGeneric recyclerAdapterGeneric){
        mRecyclerAdapterGeneric=recyclerAdapterGeneric;
        resetDefaultSetting();
    }

    public void resetDefaultSetting(){
        setRefreshHeader(new WaterDropHeader(mContext));
        setRefreshFooter(new ClassicsFooter(mContext));
        setEnableOverScrollDrag(true);
        setEnableAutoLoadMore(false);
    }

    /**
     * Prefers the AdapterGeneric source when both kinds are bound; null when neither is.
     */
    private ArrayList getSource(){
        if(mAdapterGeneric!=null){
            return mAdapterGeneric.getSource();
        }
        if(mRecyclerAdapterGeneric!=null){
            return mRecyclerAdapterGeneric.getSource();
        }
        return null;
    }

    private void notifyDataSetChanged(){
        if(mAdapterGeneric!=null){
            mAdapterGeneric.notifyDataSetChanged();
        }
        if(mRecyclerAdapterGeneric!=null){
            mRecyclerAdapterGeneric.notifyDataSetChanged();
        }
    }

    /**
     * Returns the last item only during a load-more (state Loading) with a non-empty source;
     * otherwise null, which then signals a refresh.
     */
    public <T> T lastOrDefault(RefreshLayout refreshLayout){
        if(getSource()==null){
            return null;
        }
        if(refreshLayout!=null&&getState()== RefreshState.Loading&&getSource().size()>0){
            return (T) Linq4j.asEnumerable(getSource()).lastOrDefault();
        }
        return null;
    }

    public void notifyDataSetChanged(RefreshLayout refreshLayout,Object lastItem,List adapters){
        if(getSource()==null){
            if(refreshLayout!=null)
                refreshLayout.finishRefresh(500);
            return;
        }
        if(adapters!=null){
            if(lastItem!=null){
                // Compared by reference: if the list's tail changed since the anchor was taken,
                // such as after a refresh, the page is dropped and load-more simply ends.
                if (lastItem != Linq4j.asEnumerable(getSource()).lastOrDefault()){
                    if(refreshLayout!=null)
                        refreshLayout.finishLoadMore();
                    return;
                }
            }else{
                // On refresh the old items are cleared before the new page is added.
                getSource().clear();
            }
            for (Object adapter : adapters) {
                getSource().add(adapter);
            }
            notifyDataSetChanged();
        }
        if(emptyView!=null){
            emptyView.setVisibility(getSource().size()==0?View.VISIBLE:View.GONE);
        }
        if(refreshLayout!=null){
            if(lastItem==null){
                refreshLayout.finishRefresh(500);
            }else{
                refreshLayout.finishLoadMore(500);
            }
            if(loadMax>0){
                // With loadMax 20, a page of 12 items, or no page at all, ends with no more data,
                // while a full page of 20 lets loading continue.
                if(adapters==null||adapters.size() < loadMax){
                    refreshLayout.finishLoadMoreWithNoMoreData();
                }else{
                    refreshLayout.setNoMoreData(false);
                }
            }
        }
    }
}
