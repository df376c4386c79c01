// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface, which no registry serves.
// It is the served 2.1.0 kernel's interface under the 1.x name; finishRefresh(int), finishLoadMore(),
// finishLoadMore(int), finishLoadMoreWithNoMoreData() and setNoMoreData(boolean) come from there.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout extends com.scwang.smart.refresh.layout.api.RefreshLayout {
}
