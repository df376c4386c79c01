// Stand-in for SmartRefreshLayout 1.x's OnLoadMoreListener, which no registry serves.
// com.scwang.smartrefresh.layout.SmartRefreshLayout calls it from the 2.1.0 kernel's load-more event.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
