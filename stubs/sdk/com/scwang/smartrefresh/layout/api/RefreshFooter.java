// Stand-in for SmartRefreshLayout 1.x's RefreshFooter interface, which no registry serves:
// the served 2.1.0 kernel's RefreshFooter under the 1.x name.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter extends com.scwang.smart.refresh.layout.api.RefreshFooter {
}
