// Stand-in for SmartRefreshLayout 1.x's RefreshState, which no registry serves.
// getState() returns the served 2.1.0 kernel's enum (com.scwang.smart.refresh.layout.constant.RefreshState),
// so the 1.x name holds the state the app compares with, as an alias of the 2.1.0 constant.
package com.scwang.smartrefresh.layout.constant;

public final class RefreshState {
    public static final com.scwang.smart.refresh.layout.constant.RefreshState Loading =
            com.scwang.smart.refresh.layout.constant.RefreshState.Loading;

    private RefreshState() {
    }
}
