/*
 * Binds one album folder to a grid cell: its class name, a photo count such as "12张" for 12 files,
 * and a cover thumbnail. Tapping an empty folder shows a toast; tapping any other folder opens
 * ToolClassAlbumDetlActivity with the folder and stud_id.
 */
package com.nordemex.baby.area.Tool.ClassAlbum;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelAlbumFolder;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFDialogUtils;
import com.nordemex.ui.adapter.AdapterCellModel;

public class ToolClassAlbumCellModel extends AdapterCellModel {

    public ApiModelAlbumFolder mstr;
    public String stud_id;
    Context mContext;

    @Override
    public void layoutSubviews(final Context context, View view) {
        // The context is kept for the click handler, which casts it to Activity, so this cell must
        // be laid out with an Activity context.
        mContext = context;

        TextView lbl_name = view.findViewById(R.id.lbl_name );
        TextView lbl_count = view.findViewById(R.id.lbl_count );
        ImageView iv_cover = view.findViewById(R.id.iv_cover );

        lbl_name.setText(this.mstr.getClass_name());
        lbl_count.setText(String.format("%d张", this.mstr.getFile_count()));
        HelperUI.setThumbsImage(iv_cover, this.mstr.getFolder_cover_url());

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A file count of zero stops navigation, so the detail screen never opens for an
                // empty folder.
                if( mstr.getFile_count() == 0) {
                    ZFDialogUtils.showToastCenter(mContext, "无图片", Toast.LENGTH_SHORT);
                } else {
                    ToolClassAlbumDetlActivity.startActivity((Activity)mContext, mstr, stud_id );
                }
            }
        });
    }
}
