/*
 * Binds one monitor channel to a grid cell: it sets the channel name, loads a thumbnail and
 * installs a click handler. info and stud_id must be set before layoutSubviews runs, and
 * ToolMonitorActivity.reload does this. On click, the handler shows a toast when the channel is
 * closed, or opens ToolMonitorLiveActivity when it is open.
 */
package com.nordemex.baby.area.Tool.Monitor;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelMonitorInfo;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class ToolMonitorCellModel extends AdapterCellModel {

    public ApiModelMonitorInfo info;
    public String stud_id;

    /**
     * Replaced each time the cell is laid out. The click handler casts it to Activity, so the cell
     * must be laid out with an Activity context.
     */
    Context mContext;

    @Override
    public void layoutSubviews(Context context, View view) {

        mContext = context;

        TextView lbl_name = view.findViewById(R.id.lbl_name);
        ImageView iv_cover = view.findViewById(R.id.iv_cover);

        lbl_name.setText(info.getChannel_name());

        // For example, with monitor id M1 and channel sequence 2, the path becomes <web
        // host>/Upload/Monitor/M1-2.jpg.
        String cover = String.format("%s/Upload/Monitor/%s-%d.jpg", GlobalConfig.getWebHost(), info.getMonitor_id(), info.getChannel_seq());

        HelperUI.setThumbsImage(iv_cover, cover);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println(">>" + info.getOpen_time());
                // The checks run in order. An open time of "NONE" gives a fixed toast. Otherwise,
                // a channel with isOpen false gets a toast showing its open time. Only an open
                // channel starts the live view.
                if ("NONE".equals(info.getOpen_time())) {
                    ZFDialogUtils.showToastCenter(context, "本日不开放", Toast.LENGTH_SHORT);
                } else if (!info.isOpen()) {
                    ZFDialogUtils.showToastCenter(context, "开放时段 " + info.getOpen_time(), Toast.LENGTH_SHORT);
                } else {
                    ToolMonitorLiveActivity.startActivity((Activity) mContext, info, stud_id);
                }
            }
        });

    }

}
