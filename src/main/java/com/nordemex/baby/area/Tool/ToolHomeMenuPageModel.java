/*
 * Builds the tool home page cell. Its grid holds every tool tile in a fixed order: one native tile
 * for each class from ToolService.getTools, then six mini-app tiles, then the website tile. The
 * tiles are created once in the constructor. Each layout pass copies the public stud_id into all
 * of them and then hands the adapter to the grid, so stud_id must be set before the page is laid
 * out.
 */
package com.nordemex.baby.area.Tool;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.nordemex.baby.R;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.AdapterGeneric;

import java.util.List;

import org.apache.calcite.linq4j.Linq4j;
import org.apache.calcite.linq4j.function.Function1;

public class ToolHomeMenuPageModel extends AdapterCellModel {
    /**
     * Holds the tile list; layoutSubviews walks its source to update each tile.
     */
    AdapterGeneric<ToolHomeMenuItemModel> mGridMenuAdapter;
    public String stud_id;
    public ToolHomeMenuPageModel(final Context mContext){
        //实例adapter
        List<ToolHomeMenuItemModel> menus =  Linq4j.asEnumerable(ToolService.getTools()).select(new Function1<Class, ToolHomeMenuItemModel>() {
            @Override
            public ToolHomeMenuItemModel apply(Class activity) {
                return new ToolHomeMenuItemModel(activity);
            }
        }).toList();

        // Only these six mini-app kinds get tiles; the other UniType values do not appear on this
        // page.
        ToolHomeMenuItemModel.UniType[] unis = {
                ToolHomeMenuItemModel.UniType.treasure,
                ToolHomeMenuItemModel.UniType.growth_album,
                ToolHomeMenuItemModel.UniType.evaluate,
                ToolHomeMenuItemModel.UniType.delay,
                ToolHomeMenuItemModel.UniType.school_photo,
                ToolHomeMenuItemModel.UniType.course_teacher,
        };
        for (ToolHomeMenuItemModel.UniType uni:unis
             ) {
            menus.add(new ToolHomeMenuItemModel(uni));
        }

        menus.add(new ToolHomeMenuItemModel(ToolHomeMenuItemModel.Type.website));

        mGridMenuAdapter = new AdapterGeneric<ToolHomeMenuItemModel>(mContext,menus);
    }

    @Override
    public int getCellLayoutID() {
        return R.layout.page_tool_home;
    }

    @Override
    public void layoutSubviews(Context context, View cellView) {
        //grid
        GridView grid_menu = cellView.findViewById(R.id.grid_menu);

        //为每个菜单项设置学生id
        for (ToolHomeMenuItemModel item: mGridMenuAdapter.getSource()) {
            // This runs on every bind, so a new stud_id reaches the tiles at the next layout;
            // school_id is not set here.
            item.setStud_id(stud_id);
        }
        //为gridview配置adapter
       grid_menu.setAdapter(mGridMenuAdapter);

        grid_menu.deferNotifyDataSetChanged();
    }
}
