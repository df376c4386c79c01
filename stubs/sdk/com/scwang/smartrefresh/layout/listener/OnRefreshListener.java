// Stand-in for SmartRefreshLayout 1.x's OnRefreshListener, which no registry serves.
// com.scwang.smartrefresh.layout.SmartRefreshLayout calls it from the 2.1.0 kernel's refresh event.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
