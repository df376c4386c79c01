// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter, which no registry serves:
// the served 2.1.0 classic footer (com.scwang.smart.refresh.footer.ClassicsFooter) under the 1.x name.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }
}
