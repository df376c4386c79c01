/*
 * Robolectric UI tests for the Timeline tab: the paged feed, cell contents, long text toggling,
 * praise, photo and video saving, uni-app launches, the detail page with comments and praisers,
 * deletion rights, and the class timeline tool. Tests log in as the edition's seed account (ME)
 * and drive views through the helpers at the bottom. Those helpers lay out views, find them by
 * text or type, wait while ticking the main looper, and pick dialogs and menu items. Results are
 * checked against the server over HTTP through call and api. These act as a second client and
 * fetch a fresh token for each request. Other tests use these helpers through a static import.
 */
package com.nordemex.baby.area.Timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordemex.baby.AppTestBase;
import com.nordemex.baby.BuildConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.area.Tool.ClassTimeline.ToolClassTimelineActivity;
import com.nordemex.baby.library.ui.BasePlayerVideoActivity;
import com.nordemex.ui.ZFPreviewBuilder;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;

/** Jobs 11–23 and 42: the Timeline tab, its cells and the detail page, against stubs/server. */
public class TimelineTest extends AppTestBase {
    /**
     * Chooses the edition. Platform 1 is Family; any other value is School. Expected names, counts
     * and permissions below branch on it.
     */
    static final boolean FAMILY = BuildConfig.Platform == 1;
    /** The seed account of this edition: a parent (Family) or a teacher (School) of class 1011. */
    static final String ME = FAMILY ? "parent1" : "teacher1";

    @Test
    public void feedPagesByCursorAndShowsCells() throws Exception {
        TimelineHomeFragment f = feed(login(ME, "123456"));
        // The first load shows a full page of 20 entries.
        assertEquals(20, f.mListViewAdapter.getSource().size());
        // load-more pages from the last shown timeline_public_no
        f.mRefresh.autoLoadMore();
        waitTicking(() -> f.mListViewAdapter.getSource().size() > 20);
        List<String> nos = new ArrayList<>();
        for (TimelineHomeCellModel c : f.mListViewAdapter.getSource()) nos.add(c.getTimeline_no());
        // The two pages hold 30 distinct entries in the Family edition and 29 in the School one.
        // The next line proves no entry appears twice across the page join.
        assertEquals(FAMILY ? 30 : 29, new HashSet<>(nos).size());
        assertEquals(nos.size(), new HashSet<>(nos).size());
        // Public numbers fall strictly from row to row, across the join too, so the next page
        // continues below the last number shown.
        for (int i = 1; i < nos.size(); i++)
            assertTrue(num(f, nos.get(i)) < num(f, nos.get(i - 1)));
        // pull-to-refresh starts again from the top
        waitTicking(() -> f.mRefresh.getState() == com.scwang.smart.refresh.layout.constant.RefreshState.None);
        f.mRefresh.autoRefresh();
        // A refresh starts again from the top, so the list shrinks back to one page of 20.
        waitTicking(() -> f.mListViewAdapter.getSource().size() == 20);

        View row = row(f, "5004");
        assertEquals("陈主任", text(row, R.id.lbl_name));
        assertEquals("2024-05-23 08:30:00", text(row, R.id.lbl_time));
        assertEquals("全园消防演练照片", text(row, R.id.lbl_text));
        assertEquals("0/11已放入成长册", text(row, R.id.text_growth_tip));
        GridView grid = row.findViewById(R.id.grid_main);
        // Entry 5004 has 11 files but the grid shows 9 cells. The ninth cell carries the overlay
        // "+ 2", since 11 − 9 = 2.
        assertEquals(9, grid.getChildCount());
        TextView more = grid.getChildAt(8).findViewById(R.id.lbl_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("+ 2", more.getText().toString());
        row = row(f, "5001");
        assertEquals("2/3已放入成长册", text(row, R.id.text_growth_tip));
        // Comment and praise counts are shown with a leading space.
        assertEquals(" 2", text(row, R.id.btn_comment));
        assertEquals(" 2", text(row, R.id.btn_praise));
    }

    @Test
    public void longTextExpandsAndCollapses() throws Exception {
        StringBuilder sb = new StringBuilder();
        // Ten lines, more than the six a collapsed text shows, so the toggle must appear.
        for (int i = 1; i <= 10; i++) sb.append("第").append(i).append("行\n");
        // Newlines are escaped as \n so the body stays valid JSON.
        api("admin1", "Timeline/Add", "{\"school_id\":\"101\",\"text\":\"" + sb.toString().replace("\n", "\\n") + "\",\"files\":[\"long.jpg\"]}");
        TimelineHomeFragment f = feed(login(ME, "123456"));
        // The entry just added is the first row of the feed.
        View row = row(f, f.mListViewAdapter.getSource().get(0).getTimeline_no());
        TextView lbl = row.findViewById(R.id.lbl_text);
        TextView more = row.findViewById(R.id.btn_more);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals("全文", more.getText().toString());
        // Collapsed text is limited to 6 lines, and expanded it reports -1. Each tap of the toggle
        // swaps the limit and the label.
        assertEquals(6, lbl.getMaxLines());
        more.performClick();
        assertEquals("收起", more.getText().toString());
        assertEquals(-1, lbl.getMaxLines());
        more.performClick();
        assertEquals("全文", more.getText().toString());
        assertEquals(6, lbl.getMaxLines());
        // a short text offers no toggle
        assertEquals(View.GONE, row(f, "5004").findViewById(R.id.btn_more).getVisibility());
        // rows bound again, as scrolling does, leave no layout listener behind
        int listeners = layoutListeners(f.mListView);
        for (int i = 0; i < 3; i++) { f.mListViewAdapter.notifyDataSetChanged(); row(f, "5004"); }
        assertEquals(listeners, layoutListeners(f.mListView));
    }

    @Test
    public void praiseFromFeedIsKeptByServer() throws Exception {
        TimelineHomeFragment f = feed(login(ME, "123456"));
        TextView btn = row(f, "5004").findViewById(R.id.btn_praise);
        // The count and the selected state change at once on tap, while the server's count is
        // polled until it catches up.
        btn.performClick();
        assertEquals(" 1", btn.getText().toString());
        assertTrue(btn.isSelected());
        waitFor(() -> serverTimeline("5004").get("praise_count").getAsInt() == 1);
        assertEquals(1, serverTimeline("5004").get("mypraise_count").getAsInt());
        btn.performClick();
        assertEquals(" 0", btn.getText().toString());
        assertFalse(btn.isSelected());
        waitFor(() -> serverTimeline("5004").get("praise_count").getAsInt() == 0);
    }

    @Test
    public void photosPreviewAndSaveOriginalVideoSaves() throws Exception {
        MainActivity main = login(ME, "123456");
        TimelineHomeFragment f = feed(main);
        ((GridView) row(f, "5004").findViewById(R.id.grid_main)).getChildAt(0).performClick();
        ZFPreviewBuilder.SimpleActivity pv = next(main, ZFPreviewBuilder.SimpleActivity.class);
        layout(pv.getWindow().getDecorView());
        assertNotNull(find(pv.getWindow().getDecorView(), "1/11"));
        View photo = ((ViewGroup) pv.findViewById(R.id.pager_main)).getChildAt(0).findViewById(R.id.pv_image);
        // A long press on the photo is handled and opens the save menu.
        assertTrue(photo.performLongClick());
        menu(pv, "保存图片");
        waitForToast("保存成功");
        // Exactly one file lands in the public Pictures directory, byte-identical to the server's
        // original.
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        assertTrue(java.util.Arrays.equals(get(host() + "/seed-t5004-1.jpg"), Files.readAllBytes(saved[0].toPath())));

        ((GridView) row(f, "5002").findViewById(R.id.grid_main)).getChildAt(0).performClick();
        BasePlayerVideoActivity video = next(main, BasePlayerVideoActivity.class);
        assertEquals(host() + "/seed-t5002.mp4", video.getIntent().getStringExtra("url"));
        VideoView vv = find(video.getWindow().getDecorView(), VideoView.class);
        assertTrue(vv.performLongClick());
        menu(video, "保存到手机");
        // The toast begins with the fixed text and then names where the video went, so only the
        // prefix is checked.
        waitFor(() -> lastToast() != null && lastToast().startsWith("视频已保存到"));

        if (FAMILY) {
            // the current child's pic_lock "1" (小红) offers no original to save
            MyApplication.setStudId("1002");
            ((GridView) row(f, "5005").findViewById(R.id.grid_main)).getChildAt(0).performClick();
            ZFPreviewBuilder.SimpleActivity locked = next(main, ZFPreviewBuilder.SimpleActivity.class);
            layout(locked.getWindow().getDecorView());
            View p = ((ViewGroup) locked.findViewById(R.id.pager_main)).getChildAt(0).findViewById(R.id.pv_image);
            assertFalse(p.performLongClick());
        }
    }

    @Test
    public void newEntryAndGrowthAlbumOpenUniPages() throws Exception {
        TimelineHomeFragment f = feed(login(ME, "123456"));
        f.getFragmemtView().findViewById(R.id.btn_new).performClick();
        assertEquals("pages/Timeline/TimelineNew", DCUniMPSDK.lastPath);
        // optString with a null default yields null when the key is absent. The School edition
        // passes no school_id or stud_id.
        assertEquals(FAMILY ? "101" : null, DCUniMPSDK.lastArgs.optString("school_id", null));
        assertEquals(FAMILY ? "1001" : null, DCUniMPSDK.lastArgs.optString("stud_id", null));
        row(f, "5001").findViewById(R.id.text_growth_tip).performClick();
        assertEquals(FAMILY ? "pages/Timeline/AddGrowthAlbum" : "pages/Timeline/StudGrowthAlbum", DCUniMPSDK.lastPath);
        assertEquals("5001", DCUniMPSDK.lastArgs.getString("timeline_no"));
        assertEquals(FAMILY ? "1001" : null, DCUniMPSDK.lastArgs.optString("stud_id", null));
        if (!FAMILY) {
            // 保育员 gets no new button in the School edition
            TimelineHomeFragment n = feed(login("nurse1", "123456"));
            assertEquals(View.GONE, n.getFragmemtView().findViewById(R.id.btn_new).getVisibility());
        }
    }

    @Test
    public void detailShowsHeaderTabsAndPraisers() throws Exception {
        MainActivity main = login(ME, "123456");
        TimelineHomeFragment f = feed(main);
        row(f, "5001").performClick();
        TimelineDetlActivity d = next(main, TimelineDetlActivity.class);
        // The comment tab's label appears only after the detail has loaded, so the test waits for
        // it before reading the header.
        waitFor(() -> "评论 2".equals(text(d.getWindow().getDecorView(), R.id.tabitem_comment)));
        View head = d.findViewById(R.id.view_head);
        assertEquals("张老师", text(head, R.id.lbl_name));
        assertEquals("2024-05-20", text(head, R.id.lbl_time));
        assertEquals("2/3已放入成长册", text(head, R.id.text_growth_tip));
        assertEquals(1, ((android.support.v4.view.ViewPager) head.findViewById(R.id.paper_files)).getAdapter().getCount());
        assertEquals("赞 2", text(d.getWindow().getDecorView(), R.id.tabitem_praise));
        // The comment tab is shown first, with two rows.
        assertEquals(2, rows(d).size());
        // praise tab: who praised, newest first
        d.findViewById(R.id.tabitem_praise).performClick();
        waitFor(() -> rows(d).size() == 2 && "陈主任".equals(text(rows(d).get(0), R.id.lbl_name)));
        assertEquals("王丽", text(rows(d).get(1), R.id.lbl_name));
        // praise from the detail: the count follows, the button waits for the server
        View btn = d.findViewById(R.id.btn_praise);
        btn.performClick();
        // The button stays disabled until the server answers, but the count changes at once. The
        // account already praised in Family (2 → 1) and not in School (2 → 3).
        assertFalse(btn.isEnabled());
        assertEquals(FAMILY ? "赞 1" : "赞 3", text(d.getWindow().getDecorView(), R.id.tabitem_praise));
        waitFor(btn::isEnabled);
        waitFor(() -> rows(d).size() == (FAMILY ? 1 : 3));
        // After the server answers, the account's own praise count is 0 in Family and 1 in School.
        assertEquals(FAMILY ? 0 : 1, serverTimeline("5001").get("mypraise_count").getAsInt());
        // share: WeChat is not installed
        d.findViewById(R.id.btn_share).performClick();
        assertEquals("未安装微信", lastToast());
    }

    @Test
    public void detailFilePagerTellsVideoOnLaterPage() throws Exception {
        // Eight files: seven photos, then a video last.
        api("admin1", "Timeline/Add", "{\"school_id\":\"101\",\"text\":\"八个文件\",\"files\":[\"p1.jpg\",\"p2.jpg\","
                + "\"p3.jpg\",\"p4.jpg\",\"p5.jpg\",\"p6.jpg\",\"p7.jpg\",\"v8.mp4\"]}");
        MainActivity main = login(ME, "123456");
        TimelineHomeFragment f = feed(main);
        row(f, f.mListViewAdapter.getSource().get(0).getTimeline_no()).performClick();
        TimelineDetlActivity d = next(main, TimelineDetlActivity.class);
        waitFor(() -> "八个文件".equals(text(d.findViewById(R.id.view_head), R.id.lbl_text)));
        android.support.v4.view.ViewPager pager = d.findViewById(R.id.paper_files);
        // The 8 files span 2 pages, and the second page holds 2 cells.
        assertEquals(2, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        layout(d.getWindow().getDecorView());
        // page 2 holds files 7 and 8; the 8th is the video
        GridView page2 = null;
        // The pager's children are not ordered by position, so the second page is found as the
        // grid with exactly 2 cells.
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView g = pager.getChildAt(i).findViewById(R.id.grid_main);
            if (g.getCount() == 2) page2 = g;
        }
        layout(page2);
        // The second cell of that page is the eighth file, the video, and it starts the video
        // player.
        page2.getChildAt(1).performClick();
        assertEquals(BasePlayerVideoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentReplyAndDeleteOwnComment() throws Exception {
        MainActivity main = login(ME, "123456");
        TimelineHomeFragment f = feed(main);
        row(f, "5001").performClick();
        TimelineDetlActivity d = next(main, TimelineDetlActivity.class);
        waitFor(() -> rows(d).size() == 2);
        // 501 is 王丽's (parent1), 502 张老师's (teacher1) reply to it
        View own = rows(d).get(FAMILY ? 0 : 1), other = rows(d).get(FAMILY ? 1 : 0);
        // The account's own comments show "我" for the name and a tool button. Other users'
        // comments show no tool button.
        assertEquals("我", text(own, R.id.lbl_name));
        assertEquals(View.VISIBLE, own.findViewById(R.id.btn_tool).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.btn_tool).getVisibility());
        if (!FAMILY) assertEquals("我 回复 王丽:谢谢家长支持", text(own, R.id.lbl_text));
        else assertEquals("张老师 回复 我:谢谢家长支持", text(other, R.id.lbl_text));

        // an empty comment is refused
        d.findViewById(R.id.btn_comment).performClick();
        Dialog dlg = dialog(d);
        dlg.findViewById(R.id.btn_send).performClick();
        assertEquals("请说点什么...", lastToast());
        // Text with <, > and & must come back character for character, both in the row and on the
        // server.
        String typed = "3<5 & 5>3 <b>粗</b>";
        ((TextView) dlg.findViewById(R.id.txt_content)).setText(typed);
        dlg.findViewById(R.id.btn_send).performClick();
        waitFor(() -> rows(d).size() == 3);
        assertEquals(typed, text(rows(d).get(2), R.id.lbl_text)); // shown as typed, not as markup
        assertEquals("评论 3", text(d.getWindow().getDecorView(), R.id.tabitem_comment));

        // reply to the other user's comment
        String otherName = FAMILY ? "张老师" : "王丽";
        rows(d).get(FAMILY ? 1 : 0).performClick();
        Dialog reply = dialog(d);
        // The reply label has two spaces after its prefix.
        assertEquals("回复  " + otherName, text(reply.getWindow().getDecorView(), R.id.lbl_to));
        ((TextView) reply.findViewById(R.id.txt_content)).setText("好的");
        reply.findViewById(R.id.btn_send).performClick();
        waitFor(() -> rows(d).size() == 4);
        assertEquals("我 回复 " + otherName + ":好的", text(rows(d).get(3), R.id.lbl_text));
        JsonArray cs = api(ME, "Timeline/GetTimelineComment?timeline_no=5001", null).getAsJsonArray();
        assertEquals(typed, cs.get(2).getAsJsonObject().get("comment_text").getAsString());
        // A reply is stored with to_user_id set to the author of the comment it answers.
        assertEquals(FAMILY ? "teacher1" : "parent1", cs.get(3).getAsJsonObject().get("to_user_id").getAsString());

        // delete one's own new comment
        rows(d).get(2).findViewById(R.id.btn_tool).performClick();
        waitFor(() -> rows(d).size() == 3);
        assertEquals(3, api(ME, "Timeline/GetTimelineComment?timeline_no=5001", null).getAsJsonArray().size());
    }

    @Test
    public void deleteEntryOnlyByAuthorOrAdmin() throws Exception {
        // the author deletes: 5003 is parent1's (Family), 5001 teacher1's (School)
        String no = FAMILY ? "5003" : "5001";
        MainActivity main = login(ME, "123456");
        TimelineHomeFragment f = feed(main);
        row(f, no).performClick();
        TimelineDetlActivity d = next(main, TimelineDetlActivity.class);
        View menu = d.findViewById(R.id.toolbar_right);
        waitFor(() -> menu.getVisibility() == View.VISIBLE);
        menu.performClick();
        menu(d, "删除");
        waitForToast("删除完成");
        assertTrue(d.isFinishing());
        // Hands the detail's result back to MainActivity, which drops the entry from the feed.
        shadowOf(main).receiveResult(d.getIntent(), shadowOf(d).getResultCode(), shadowOf(d).getResultIntent());
        for (TimelineHomeCellModel c : f.mListViewAdapter.getSource()) assertFalse(no.equals(c.getTimeline_no()));
        // After deletion, the server no longer returns the entry.
        assertFalse(call(ME, "Timeline/GetTimeline?timeline_no=" + no, null).get("success").getAsBoolean());

        // someone else's entry: no menu, and the server refuses
        row(f, "5004").performClick();
        TimelineDetlActivity other = next(main, TimelineDetlActivity.class);
        waitFor(() -> "全园消防演练照片".equals(text(other.findViewById(R.id.view_head), R.id.lbl_text)));
        assertEquals(View.GONE, other.findViewById(R.id.toolbar_right).getVisibility());
        // Besides hiding the menu, the server itself refuses deleting another user's entry.
        assertFalse(call(ME, "Timeline/DeleteTimeline", "{\"timeline_no\":\"5004\"}").get("success").getAsBoolean());
        if (!FAMILY) {
            // an admin may delete another's entry
            MainActivity admin = login("admin1", "123456");
            row(feed(admin), "5002").performClick();
            TimelineDetlActivity a = next(admin, TimelineDetlActivity.class);
            waitFor(() -> a.findViewById(R.id.toolbar_right).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void classTimelineToolShowsSameCells() throws Exception {
        MainActivity main = login(ME, "123456");
        ((BottomNavigationView) main.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_tool);
        waitFor(() -> find(main.getWindow().getDecorView(), "班级圈") != null);
        View cell = find(main.getWindow().getDecorView(), "班级圈");
        while (!cell.hasOnClickListeners()) cell = (View) cell.getParent();
        cell.performClick();
        ToolClassTimelineActivity t = next(main, ToolClassTimelineActivity.class);
        RecyclerView rv = t.findViewById(R.id.list_main);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        layout(rv);
        View top = rv.getChildAt(0);
        // The tool's top cell shows the same entry as the feed's 5004, with the same growth tip
        // and "+ 2" overlay.
        assertEquals(FAMILY ? "陈主任" : "陈主任", text(top, R.id.lbl_name));
        assertEquals("0/11已放入成长册", text(top, R.id.text_growth_tip));
        assertEquals("+ 2", text(top, R.id.lbl_more));
        top.performClick();
        TimelineDetlActivity d = next(t, TimelineDetlActivity.class);
        // The cell opens the detail with its timeline_no as an extra.
        assertEquals("5004", d.getIntent().getStringExtra("timeline_no"));
    }

    // ---------- helpers ----------
    /** Drops the session (as the test base does before each test) and logs in as another user. */
    static TimelineHomeFragment feed(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_timeline);
        // A one-element array lets the polling lambda hand the fragment out.
        TimelineHomeFragment[] f = new TimelineHomeFragment[1];
        // Selects the Timeline tab, then ticks until a TimelineHomeFragment is attached and its
        // adapter holds at least one row.
        waitTicking(() -> {
            for (Fragment x : main.getSupportFragmentManager().getFragments())
                if (x instanceof TimelineHomeFragment) f[0] = (TimelineHomeFragment) x;
            return f[0] != null && f[0].mListViewAdapter != null && f[0].mListViewAdapter.getSource().size() > 0;
        });
        return f[0];
    }

    /** waitFor while the clock runs on, for the refresh layout's animations and delays. */
    static void waitTicking(java.util.function.BooleanSupplier cond) {
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so delayed posts and animations can
            // finish.
            org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            return cond.getAsBoolean();
        });
    }

    static long num(TimelineHomeFragment f, String no) {
        return Long.parseLong(com.nordemex.baby.library.api.model.ApiModelTimelineMstr.Cache.get(no).getTimeline_public_no());
    }

    /** Lays out the feed's row for timeline_no and returns it. */
    static View row(TimelineHomeFragment f, String no) {
        // Scans every row, so the last match wins, and fails with "row <no>" if the entry is not
        // in the list.
        int pos = -1;
        for (int i = 0; i < f.mListViewAdapter.getSource().size(); i++)
            if (no.equals(f.mListViewAdapter.getSource().get(i).getTimeline_no())) pos = i;
        assertTrue("row " + no, pos >= 0);
        ((LinearLayoutManager) f.mListView.getLayoutManager()).scrollToPositionWithOffset(pos, 0);
        layout(f.mListView);
        f.mListView.getViewTreeObserver().dispatchOnGlobalLayout();
        return f.mListView.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** How many global layout listeners v's window holds. */
    static int layoutListeners(View v) throws Exception {
        // Reads ViewTreeObserver's private listener list by reflection. Its size is also called
        // reflectively because the list's own class is internal.
        java.lang.reflect.Field f = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        f.setAccessible(true);
        Object list = f.get(v.getViewTreeObserver());
        java.lang.reflect.Method size = list.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (int) size.invoke(list);
    }

    static List<View> rows(Activity a) {
        RecyclerView rv = a.findViewById(R.id.list_main);
        layout(rv);
        List<View> r = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) r.add(rv.getChildAt(i));
        return r;
    }

    static void layout(View v) {
        // Idles the main looper first so pending posts are applied before measuring.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        int w = v.getResources().getDisplayMetrics().widthPixels;
        // Measures at the screen width and a fixed 4000 px height, so a RecyclerView binds as many
        // rows as fit in 4000 px.
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, 4000);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View find(View v, String text) {
        // Depth-first from v itself. Only a TextView with exactly this text that is currently
        // shown matches, and the first match wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        return null;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> cls) {
        // Depth-first from v itself, returning the first view of the given type.
        if (cls.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T r = find(((ViewGroup) v).getChildAt(i), cls);
                if (r != null) return r;
            }
        return null;
    }

    /** The dialog the activity shows last (the framework DialogFragment). */
    static Dialog dialog(Activity a) {
        // Runs pending transactions on the framework FragmentManager so a DialogFragment's dialog
        // exists, then idles and takes the newest dialog.
        a.getFragmentManager().executePendingTransactions();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the item of the menu dialog the activity shows. */
    static void menu(Activity a, String item) {
        View v = find(dialog(a).getWindow().getDecorView(), item);
        // Fails naming the item when the menu has no shown entry with that text.
        assertNotNull(item, v);
        v.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    // ---------- the server over HTTP, as another client ----------
    static String host() { return System.getProperty("baby.host"); }

    static JsonObject serverTimeline(String no) {
        // Returns the content of GetTimeline as the account ME sees it.
        return api(ME, "Timeline/GetTimeline?timeline_no=" + no, null).getAsJsonObject();
    }

    static JsonElement api(String uid, String path, String body) {
        JsonObject r = call(uid, path, body);
        // Requires success, with the whole response as the failure message, and returns only its
        // content.
        assertTrue(r.toString(), r.get("success").getAsBoolean());
        return r.get("content");
    }

    static JsonObject call(String uid, String path, String body) {
        try {
            // Every request first fetches a fresh token with the fixed seed password.
            String token = JsonParser.parseString(new String(get(host() + "/V4/api/User/GetToken?uid=" + uid + "&pswd=123456"),
                    StandardCharsets.UTF_8)).getAsJsonObject().get("content").getAsString();
            HttpURLConnection c = (HttpURLConnection) new URL(host() + "/V4/api/" + path).openConnection();
            // The server identifies the caller from the api_uid and api_utoken headers.
            c.setRequestProperty("api_uid", uid);
            c.setRequestProperty("api_utoken", token);
            if (body != null) {
                // With a body, setDoOutput turns the request into a POST carrying UTF-8 JSON.
                // Without one it stays a GET.
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
            }
            // An error status makes getInputStream throw, which surfaces as a RuntimeException
            // rather than a parsed response.
            try (InputStream in = c.getInputStream()) {
                return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static byte[] get(String url) {
        // Reads the whole response body into memory. Any failure is rethrown unchecked.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
