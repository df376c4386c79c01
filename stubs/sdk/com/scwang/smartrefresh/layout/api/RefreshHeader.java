// Stand-in for SmartRefreshLayout 1.x's RefreshHeader interface, which no registry serves:
// the served 2.1.0 kernel's RefreshHeader under the 1.x name.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends com.scwang.smart.refresh.layout.api.RefreshHeader {
}
