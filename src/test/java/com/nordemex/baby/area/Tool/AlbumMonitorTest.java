/*
 * Robolectric UI tests that drive the real screens against a backend whose host comes from the
 * baby.host system property, and cross-check its state through direct HTTP calls. They cover
 * launching the growth album mini-program (read back from static fields on DCUniMPSDK), browsing
 * class album folders and day grids, collecting photos into a child's album and removing them, and
 * the camera list with its notes dialog, opening-hour toasts and live player errors. tapTool walks
 * from the main activity into the Tools tab, photos forces a layout so tiles exist as views, and
 * api/bound read server state before and after each UI action. FAMILY picks the accounts and
 * expected values, and the tests rely on fixed server data, such as folder and photo counts.
 */
package com.nordemex.baby.area.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.ezvizuikit.open.EZUIError;
import com.nordemex.baby.AppTestBase;
import com.nordemex.baby.BuildConfig;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.GrowthAlbum.GrowthAlbumHomeFragment;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.area.Tool.ClassAlbum.ToolClassAlbumActivity;
import com.nordemex.baby.area.Tool.ClassAlbum.ToolClassAlbumDetlActivity;
import com.nordemex.baby.area.Tool.Monitor.ToolMonitorActivity;
import com.nordemex.baby.area.Tool.Monitor.ToolMonitorLiveActivity;
import com.nordemex.baby.area.Tool.MyAlbum.ToolMyAlbumActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;

/** Jobs 25 (growth album tab), 43-45 (class albums, collecting, the child's album) and 46 (live class camera). */
public class AlbumMonitorTest extends AppTestBase {
    /**
     * True when the build's Platform is 1; the tests then log in as parent accounts and expect
     * family behaviour, otherwise staff accounts and staff behaviour.
     */
    static final boolean FAMILY = BuildConfig.Platform == 1;

    /**
     * Every test account shares one password, so only the uid varies.
     */
    static MainActivity loginAs(String uid) {
        return login(uid, "123456");
    }

    /**
     * Uses the first page of the tool menu pager.
     */
    static void tapTool(MainActivity main, String title) {
        tapTool(main, title, 0);
    }

    /** Taps the grid cell with this title on the Tools tab's page of the given student. */
    static void tapTool(MainActivity main, String title, int page) {
        ((BottomNavigationView) main.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_tool);
        // Idling the main looper runs the tab switch and fragment transaction before the fragment
        // list is searched.
        shadowOf(Looper.getMainLooper()).idle();
        ToolHomeFragment tool = null;
        // If no ToolHomeFragment is attached, tool stays null and the waitFor lambda below fails
        // with a NullPointerException.
        for (Fragment x : main.getSupportFragmentManager().getFragments()) if (x instanceof ToolHomeFragment) tool = (ToolHomeFragment) x;
        // An effectively final copy so the lambda can capture it.
        ToolHomeFragment t = tool;
        // Waits until the adapter holds a page at this index, so get(page) further down cannot go
        // out of range; for example page 1 needs at least two pages.
        waitFor(() -> t.mMenuPageViewAdapter != null && t.mMenuPageViewAdapter.getSource().size() > page);
        // Without smooth scrolling the page becomes current at once.
        t.mMenuPageView.setCurrentItem(page, false);
        // Layout makes the pager create its GridView children and their cells.
        layoutScreen(main);
        for (int i = 0; i < t.mMenuPageView.getChildCount(); i++) {
            View v = t.mMenuPageView.getChildAt(i);
            // The pager can hold neighbouring pages too, so only the grid whose adapter belongs to
            // the requested page is searched; a same-titled cell on another page is never tapped.
            if (!(v instanceof GridView) || ((GridView) v).getAdapter() != t.mMenuPageViewAdapter.getSource().get(page).mGridMenuAdapter) continue;
            for (int j = 0; j < ((GridView) v).getChildCount(); j++) {
                View cell = ((GridView) v).getChildAt(j);
                if (title.equals(((TextView) cell.findViewById(R.id.txt_menu)).getText().toString())) {
                    cell.performClick();
                    // Runs the work the click posted, such as a request callback or an activity
                    // start.
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        // Reached when no laid-out cell on that page carries the title.
        throw new AssertionError("no cell " + title);
    }

    /** The photo tiles of one day section (-1: of all) of an album screen, as laid out. */
    static List<View> photos(Activity a, int section) {
        layoutScreen(a);
        RecyclerView rv = a.findViewById(R.id.list_main);
        // An exact 720x4000 measure makes the RecyclerView lay out as many day sections as fit;
        // sections beyond that height are not children and are not returned.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        List<View> r = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // The index counts laid-out children, so 0 is the first visible day; -1 gathers tiles
            // from every visible day.
            if (section >= 0 && i != section) continue;
            GridView g = rv.getChildAt(i).findViewById(R.id.grid_main);
            // Each section's grid is measured on its own so its tiles exist as children.
            g.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
            g.layout(0, 0, 720, 2000);
            for (int j = 0; j < g.getChildCount(); j++) r.add(g.getChildAt(j));
        }
        return r;
    }

    static int bound() throws Exception {
        // Counts the bound files by splitting the raw JSON on the file_no key: a body with two
        // occurrences splits into three parts, giving 2. The student is always 1001.
        return api("Album/GetBindFiles?stud_id=1001", null).split("\"file_no\"").length - 1;
    }

    /**
     * Calls the backend directly with the logged-in user's uid and token headers, independent of
     * the UI. A null body sends a GET; a body turns on output, which makes HttpURLConnection send
     * a JSON POST.
     */
    static String api(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("baby.host") + "/V4/api/" + path).openConnection();
        c.setRequestProperty("api_uid", MyApplication.getUid());
        c.setRequestProperty("api_utoken", MyApplication.getToken());
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        // A non-2xx reply makes getInputStream throw an IOException, which fails the calling test.
        try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), StandardCharsets.UTF_8); }
    }

    /**
     * Returns the first laid-out child whose name label matches exactly.
     */
    static View cellNamed(GridView g, String name) {
        for (int i = 0; i < g.getChildCount(); i++)
            if (name.equals(((TextView) g.getChildAt(i).findViewById(R.id.lbl_name)).getText().toString())) return g.getChildAt(i);
        throw new AssertionError("no cell " + name);
    }

    /** Opens the class album of 大一班 for the first student; its newest day, 2024-05-23, has 11 photos. */
    static ToolClassAlbumDetlActivity classAlbum(MainActivity main) {
        tapTool(main, "班级相册");
        ToolClassAlbumActivity folders = next(main, ToolClassAlbumActivity.class);
        GridView grid = folders.findViewById(R.id.grid_main);
        // The folder grid must list exactly two folders before it is laid out and read.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        layoutScreen(folders);
        assertEquals("41张", ((TextView) cellNamed(grid, "大一班").findViewById(R.id.lbl_count)).getText().toString());
        // The second folder is expected to answer with a toast only; the null next-started
        // activity proves no screen opened.
        cellNamed(grid, "大二班").performClick();
        assertEquals("无图片", lastToast());
        assertNull(shadowOf(folders).getNextStartedActivity());
        cellNamed(grid, "大一班").performClick();
        // The detail screen is started by the folders activity, not by main.
        ToolClassAlbumDetlActivity detl = next(folders, ToolClassAlbumDetlActivity.class);
        // Callers rely on the first laid-out day holding 11 tiles, so indexes 0 to 10 are valid.
        waitFor(() -> photos(detl, 0).size() == 11);
        return detl;
    }

    @Test
    public void growthAlbumOpensChildOrSchool() {
        // The SDK's last-launch fields are static, so clearing them keeps a launch from an earlier
        // test from satisfying the wait.
        DCUniMPSDK.lastPath = null;
        MainActivity main = loginAs(FAMILY ? "parent3" : "teacher1");
        ((BottomNavigationView) main.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_growthalbum);
        // exactly one child (school) opens by itself
        waitFor(() -> DCUniMPSDK.lastPath != null);
        assertEquals(GlobalConfig.kUniBabyAppId, DCUniMPSDK.lastAppId);
        assertEquals(FAMILY ? "pages/GrowthAlbum/parent/Index" : "pages/GrowthAlbum/teacher/index", DCUniMPSDK.lastPath);
        assertEquals("101", DCUniMPSDK.lastArgs.optString("school_id"));
        // Staff builds send an empty student id.
        assertEquals(FAMILY ? "1004" : "", DCUniMPSDK.lastArgs.optString("stud_id"));

        // with two, the user taps one
        DCUniMPSDK.lastPath = null;
        // This account has two entries, so the fragment must wait for a tap instead of launching.
        MainActivity main2 = loginAs(FAMILY ? "parent1" : "sysadmin");
        ((BottomNavigationView) main2.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_growthalbum);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = main2.getSupportFragmentManager().findFragmentByTag(GrowthAlbumHomeFragment.class.getName());
        RecyclerView rv = f.getView().findViewById(R.id.list_main);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // The list has loaded, yet nothing has launched.
        assertNull(DCUniMPSDK.lastPath);
        layoutScreen(main2);
        View second = rv.getChildAt(1);
        assertEquals(FAMILY ? "小红" : "彩虹幼儿园", ((TextView) second.findViewById(R.id.lbl_name)).getText().toString());
        second.performClick();
        assertEquals("102", DCUniMPSDK.lastArgs.optString("school_id"));
        assertEquals(FAMILY ? "1002" : "", DCUniMPSDK.lastArgs.optString("stud_id")); // the tapped child
        // The mini-program opens as an activity started from the main activity.
        assertEquals("io.dcloud.feature.sdk.UniMPActivity", shadowOf(main2).getNextStartedActivity().getComponent().getClassName());
        // a failed pull-to-refresh ends the refresh
        BaseSmartRefreshLayout refresh = f.getView().findViewById(R.id.refresh_main);
        // Loopback port 1 is expected to refuse connections, so the refresh request fails quickly;
        // the property stays set for any later request in this test.
        System.setProperty("baby.host", "http://127.0.0.1:1");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        refresh.autoRefresh();
        // The idle periods let the delayed request and the refresh animation run on the paused
        // looper.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitForToast("无法连接到服务器");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A None state shows the failed load still closed the refresh header.
        assertEquals(RefreshState.None, refresh.getState());
    }

    @Test
    public void classAlbumFoldersAndPhotos() {
        MainActivity main = login(FAMILY ? "parent1" : "teacher1", "123456");
        ToolClassAlbumDetlActivity detl = classAlbum(main);
        RecyclerView rv = detl.findViewById(R.id.list_main);
        // More than four day sections are expected, since the test later reads section 3.
        assertTrue(rv.getAdapter().getItemCount() > 4); // one cell a day
        View p = photos(detl, 0).get(0);
        // An invisible heart marks a photo not yet in the child's album; a visible one marks a
        // collected photo.
        assertEquals(View.INVISIBLE, p.findViewById(R.id.btn_love).getVisibility());
        // 2024-05-20: the first photo is already in 小明's album
        assertEquals(View.VISIBLE, photos(detl, 3).get(0).findViewById(R.id.btn_love).getVisibility());
        // Outside selection mode a tap opens a preview screen.
        p.performClick();
        assertNotNull(shadowOf(detl).getNextStartedActivity()); // the preview
    }

    @Test
    public void collectPhotosFamilyOnly() throws Exception {
        MainActivity main = login(FAMILY ? "parent1" : "teacher1", "123456");
        ToolClassAlbumDetlActivity detl = classAlbum(main);
        // Staff builds hide the select button, and the test ends there.
        if (!FAMILY) {
            assertEquals(View.GONE, detl.toolRight.getVisibility());
            return;
        }
        assertEquals("选择", detl.toolRight.getText().toString());
        detl.toolRight.performClick();
        // Submitting with no selection only warns.
        detl.editBottomToolTitle.performClick();
        assertEquals("请选择需要收藏的照片", lastToast());
        // Read before selecting so the server-side change can be checked.
        int before = bound();
        // In selection mode these taps toggle the first two tiles of the newest day.
        photos(detl, 0).get(0).performClick();
        photos(detl, 0).get(1).performClick();
        detl.editBottomToolTitle.performClick();
        assertEquals("已收藏", lastToast());
        waitFor(() -> photos(detl, 0).get(0).findViewById(R.id.btn_love).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, photos(detl, 0).get(1).findViewById(R.id.btn_love).getVisibility());
        assertEquals(View.INVISIBLE, photos(detl, 0).get(2).findViewById(R.id.btn_love).getVisibility());
        // The count grows by exactly two only if neither photo was collected before this test.
        assertEquals(before + 2, bound());
    }

    @Test
    public void myAlbumListsAndUncollects() throws Exception {
        MainActivity main = login(FAMILY ? "parent1" : "teacher1", "123456");
        // Takes the first file_no in the folder listing by splitting on the key and cutting at the
        // next quote, then binds that file so the album has at least one photo; an empty listing
        // fails here with an index error.
        String files = api("Album/GetFolderFiles?class_id=1011&stud_id=1001", null);
        api("Album/BindStud", "{\"stud_id\":\"1001\",\"bind_files\":[\"" + files.split("\"file_no\":\"")[1].split("\"")[0] + "\"],\"unbind_files\":null}");
        // Read after binding, so it includes that file.
        int n = bound();
        tapTool(main, "幼儿相册");
        ToolMyAlbumActivity album = next(main, ToolMyAlbumActivity.class);
        // The tile count can only equal n if every day section fits in the measured list.
        waitFor(() -> photos(album, -1).size() == n);
        assertEquals("选择", album.toolRight.getText().toString());
        album.toolRight.performClick();
        photos(album, -1).get(0).performClick();
        // Submitting a selection in this screen removes the photo, and both the grid and the
        // server count drop by one.
        album.editBottomToolTitle.performClick();
        waitFor(() -> photos(album, -1).size() == n - 1);
        assertEquals(n - 1, bound());
    }

    @Test
    public void monitorListWindowsAndLive() {
        MainActivity main = login(FAMILY ? "parent1" : "teacher1", "123456");
        tapTool(main, "宝贝课堂");
        // peek leaves the intent for next() and keeps it to restart the list later.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).peekNextStartedActivity();
        ToolMonitorActivity list = next(main, ToolMonitorActivity.class);
        GridView grid = list.findViewById(R.id.grid_main);
        // Both the four cameras and the notes dialog must appear before the dialog is read.
        waitFor(() -> grid.getAdapter().getCount() == 4 && ShadowDialog.getLatestDialog() != null);
        AlertDialog notes = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(find(notes.getWindow().getDecorView(), "宝贝课堂仅供本园家长观看,请勿录屏或转发。"));
        // Confirming marks the notes as seen for this user.
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // once per user: the list opened again shows no notes
        ShadowDialog.reset();
        // A fresh list built from the same intent.
        ToolMonitorActivity again = start(ToolMonitorActivity.class, open);
        GridView grid2 = again.findViewById(R.id.grid_main);
        waitFor(() -> grid2.getAdapter().getCount() == 4);
        assertNull(ShadowDialog.getLatestDialog());

        layoutScreen(again);
        cellNamed(grid2, "户外操场").performClick();
        // The first camera is expected to be closed for the whole day.
        assertEquals("本日不开放", lastToast());
        cellNamed(grid2, "午睡室").performClick();
        String now = new java.text.SimpleDateFormat("HH:mm").format(new java.util.Date());
        // Zero-padded HH:mm strings sort like times; inside the 12:00-12:01 window the camera may
        // open, so the closed-state checks are skipped.
        if (now.compareTo("12:00") < 0 || now.compareTo("12:01") > 0) {
            assertEquals("开放时段 12:00-12:01", lastToast());
            assertNull(shadowOf(again).getNextStartedActivity());
        }
        cellNamed(grid2, "大门").performClick();
        // Timer threads are counted before the live screen starts, to prove later that it stops
        // its own timer.
        long timers = timerThreads();
        Intent liveOpen = shadowOf(again).getNextStartedActivity();
        assertEquals(ToolMonitorLiveActivity.class.getName(), liveOpen.getComponent().getClassName());
        // The live activity is built from the captured intent, because Robolectric does not launch
        // started activities.
        ActivityController<ToolMonitorLiveActivity> lc = Robolectric.buildActivity(ToolMonitorLiveActivity.class, liveOpen).setup();
        ToolMonitorLiveActivity live = lc.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, live.getRequestedOrientation());
        assertEquals("大门", live.toolTitle.getText().toString());
        assertTrue(find(live.getWindow().getDecorView(), "ezopen://open.ys7.example/M101/4.live"));
        live.onPlayFail(new EZUIError("UE102", 0));
        assertEquals("设备不在线", lastToast());
        live.onPlayFail(new EZUIError("UE104", 0));
        assertEquals("验证码错误", lastToast());
        // An unknown code falls back to a generic message that appends the numeric error code,
        // here 7.
        live.onPlayFail(new EZUIError("UE999", 7));
        assertEquals("播放失败:7", lastToast());
        // leaving the screen ends its opening-hours timer
        lc.pause().stop().destroy();
        // The thread count returning to its earlier value shows the screen's timer was cancelled.
        waitFor(() -> timerThreads() == timers);
    }

    static long timerThreads() {
        // Matched by class name because java.util.TimerThread is not public.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().equals("java.util.TimerThread")).count();
    }

    @Test
    public void monitorGateRefusesSchoolWithoutCameras() {
        // 小红's school 102 has no monitors: parent1's second child, the one of principal2's school
        MainActivity main = login(FAMILY ? "parent1" : "principal2", "123456");
        // For a parent the second child's tools sit on the second pager page.
        tapTool(main, "宝贝课堂", FAMILY ? 1 : 0);
        waitForToast("该园所暂未开通宝贝课堂");
        // The gate refuses with a toast and opens no screen.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Depth-first search of the view tree for a TextView whose text matches exactly.
     */
    static boolean find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
                if (find(((android.view.ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }
}
