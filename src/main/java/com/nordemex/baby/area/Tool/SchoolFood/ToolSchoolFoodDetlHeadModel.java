/*
 * Builds the header of a school food detail screen from a cached food record: a stack of dish rows
 * grouped by cookbook, and a horizontal strip of image and video thumbnails. setFood_no must be
 * called before layoutSubviews, because getMstr looks the record up in the cache by that key each
 * time it runs. layoutSubviews creates the preview builder and the adapter, and the inner cell
 * model reuses both. Tapping a cell either plays a video or opens a gallery preview of every file
 * of the record, starting at the tapped position.
 */
package com.nordemex.baby.area.Tool.SchoolFood;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.ui.BasePlayerVideoActivity;
import com.nordemex.baby.library.ui.HelperUI;
import com.nordemex.core.utils.ZFScreenUtils;
import com.nordemex.core.utils.ZFViewUtils;
import com.nordemex.ui.Preview.ZFPreviewFile;
import com.nordemex.ui.ZFPreviewBuilder;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import java.util.ArrayList;
import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolSchoolFoodDetlHeadModel {

    Context mContext;
    RecyclerView mListView;
    RecyclerAdapterGeneric<FoodImageCellModel> mListViewAdapter;

    private String food_no;

    public String getFood_no() {
        return food_no;
    }

    public void setFood_no(String food_no) {
        this.food_no = food_no;
    }

    /**
     * Reads the cache on every call instead of keeping the record, so the click handler below sees
     * the record as it is cached at click time.
     */
    public ApiModelFoodMstr getMstr() {
        return ApiModelFoodMstr.Cache.get(food_no);
    }

    public void layoutSubviews(Context mContext, View headView) {
        this.mContext = mContext;
        final ApiModelFoodMstr _food = getMstr();

        previewBuilder = new ZFPreviewBuilder(mContext);
        LinearLayout layout_dish = headView.findViewById(R.id.layout_dish);


        mListView = headView.findViewById(R.id.list_file);
        mListViewAdapter = new RecyclerAdapterGeneric<>(mContext);
        // A span count of 1 with horizontal orientation lays the thumbnails out as a single
        // scrolling row.
        GridLayoutManager _layoutManager = new GridLayoutManager(mContext, 1);
        _layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mListView.setLayoutManager(_layoutManager);
        mListView.setAdapter(mListViewAdapter);

        // Cleared first so that a repeated layout does not stack a second set of dish rows.
        layout_dish.removeAllViews();
        List<String> _groupList = new ArrayList<>();
        if (_food.getCookbook() != null) {
            for (ApiModelFoodMstr.FoodCookbook fc : _food.getCookbook()) {
                ToolSchoolFoodDish dish = new ToolSchoolFoodDish();
                // The group caption is shown only on the first dish of each cookbook code seen
                // anywhere in the list: codes A, A, B label the first and third rows, and A, B, A
                // label only the first two.
                if (!_groupList.contains(fc.getCode_cookbook())) {
                    _groupList.add(fc.getCode_cookbook());
                    dish.group = fc.getDesc_cookbook();
                }
                dish.dish = fc.getDish_name();
                layout_dish.addView(dish.createView(mContext));
            }
        }


        List<FoodImageCellModel> _list = Linq4j.asEnumerable(_food.getFiles()).select(new Function1<ApiModelFoodMstr.FoodFile, FoodImageCellModel>() {
            @Override
            public FoodImageCellModel apply(ApiModelFoodMstr.FoodFile v1) {
                FoodImageCellModel _item = new FoodImageCellModel();
                _item.file = v1;
                return _item;
            }
        }).toList();
        mListViewAdapter.getSource().addAll(_list);
        mListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Non-static so that cells can reach the outer context, the preview builder and getMstr.
     */
    public class FoodImageCellModel extends AdapterCellModel {
        ApiModelFoodMstr.FoodFile file;

        @Override
        public int getCellLayoutID() {
            return R.layout.cell_food_image;
        }

        @Override
        public void layoutSubviews(Context context, View cell) {

            ImageView player_video_imageview = cell.findViewById(R.id.player_video_imageview);
            // Reset to hidden before the mime check because a recycled cell may still show the
            // play icon from an earlier video.
            player_video_imageview.setVisibility(View.GONE);

            int _iv_w = ZFScreenUtils.convertDpToPx(context, 134);
            ZFViewUtils.setViewWidth(cell,_iv_w);

            ImageView iv_image = cell.findViewById(R.id.iv_image);
            if (file.getFile_mime().equals("video")) {
                player_video_imageview.setVisibility(View.VISIBLE);
                HelperUI.setThumbsImage(iv_image, file.getFile_url(), Boolean.TRUE);
            } else {
                HelperUI.setThumbsImage(iv_image, file.getFile_url());
            }
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (file.getFile_mime().equals("video")) {
                        String _videoUrl = GlobalConfig.getWebUrl(file.getFile_url());
                        BasePlayerVideoActivity.actionStart(mContext, _videoUrl, BasePlayerVideoActivity.class);
                        return;
                    }
                    // The gallery is rebuilt from all files of the record, so the cell index
                    // points at the tapped file only while the cached order matches the adapter's,
                    // which was filled from the same list.
                    previewBuilder.setSource(Linq4j.asEnumerable(getMstr().getFiles()).select(new Function1<ApiModelFoodMstr.FoodFile, Object>() {
                        @Override
                        public Object apply(ApiModelFoodMstr.FoodFile v1) {
                            String _previewUrl = GlobalConfig.getPreviewImageUrl(mContext, v1.getFile_url().toString());
                            String _downUrl = GlobalConfig.getWebUrl(v1.getFile_url().toString());
                            return new ZFPreviewFile(_previewUrl, _downUrl);
                        }
                    }).toList());
                    previewBuilder.setCurrentIndex(getCellIndex());
                    previewBuilder.startActivity();
                }
            });
        }
    }

    ZFPreviewBuilder previewBuilder;

}
