// Stand-in for SmartRefreshHeader 1.x's WaterDropHeader, which no registry serves.
// No water-drop header is served either, so this is the served 2.1.0 classic header
// (com.scwang.smart.refresh.header.ClassicsHeader: arrow, text and last-update time) under the 1.x name.
package com.scwang.smartrefresh.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

public class WaterDropHeader extends com.scwang.smart.refresh.header.ClassicsHeader implements RefreshHeader {

    public WaterDropHeader(Context context) {
        super(context);
    }
}
