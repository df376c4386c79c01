/*
 * Lists the native activity classes that become tool tiles, in the order they appear in the grid.
 * Each call builds a new array.
 */
package com.nordemex.baby.area.Tool;

import com.nordemex.baby.area.Tool.ClassAlbum.ToolClassAlbumActivity;
import com.nordemex.baby.area.Tool.ClassTimeline.ToolClassTimelineActivity;
import com.nordemex.baby.area.Tool.Monitor.ToolMonitorActivity;
import com.nordemex.baby.area.Tool.MyAlbum.ToolMyAlbumActivity;
import com.nordemex.baby.area.Tool.MyBill.ToolMyBillActivity;
import com.nordemex.baby.area.Tool.MyCheck.ToolMyCheckActivity;
import com.nordemex.baby.area.Tool.SchoolFood.ToolSchoolFoodActivity;
import com.nordemex.baby.area.Tool.SchoolNotice.ToolSchoolNoticeActivity;

public class ToolService {
    /**
     * Every class listed here has a matching name check in ToolHomeMenuItemModel's Class
     * constructor and in getName. A class added without such a check gets a tile with no title or
     * icon.
     */
    public static Class[] getTools(){
        return new Class[]{
                ToolSchoolNoticeActivity.class,
                ToolSchoolFoodActivity.class,
                ToolMyCheckActivity.class,
                ToolMyBillActivity.class,
                ToolClassTimelineActivity.class,
                ToolClassAlbumActivity.class,
                ToolMyAlbumActivity.class,
                ToolMonitorActivity.class
        };
    }
}
