/*
 * Exercises the post-review list and its detail screen, the user's own pending and returned posts,
 * and the school picker, under Robolectric against the local test server. The review and
 * returned-post screens are reached through openByKey, which binds a hand-made menu model to an
 * existing Personal tab row so that clicking it starts the screen its key selects. Posts are
 * created and outcomes read back over HTTP through api and texts, so server state is checked
 * alongside the screens. In the FAMILY edition the same tests expect the review and returned lists
 * to stay empty.
 */
package com.nordemex.baby.area.Personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.nordemex.baby.R;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.library.ui.SelectSchoolActivity;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.simple.SimpleMultiListener;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 62, 63, 65: the latent review, returned-posts and school-picker screens, started as the code would. */
public class PersonAuditTest extends PersonalBase {

    /** Clicks a menu row bound to key, as a row with the "audit"/"reject" key would be. */
    private static void openByKey(MainActivity main, String key) {
        // Reuses the menu_prod row as a host. layoutSubviews binds the model to it, so the click
        // acts on m.Key, while Name and Icon just fill the row.
        PersonHomeMenuModel m = new PersonHomeMenuModel();
        m.Key = key;
        m.Name = key;
        m.Icon = R.mipmap.pic_set;
        View row = personal(main).getFragmemtView().findViewById(R.id.menu_prod);
        m.layoutSubviews(main, row);
        // Cleared after binding and before the click, so next() finds the activity this click
        // starts.
        clearStarted();
        row.performClick();
    }

    /**
     * Joins each item's timeline_text with a trailing ';'. Two posts give "A;B;" and an empty list
     * gives "".
     */
    private static String texts(String uid, String path) throws Exception {
        JsonArray a = api(uid, path, null).getAsJsonArray("content");
        StringBuilder r = new StringBuilder();
        a.forEach(e -> r.append(e.getAsJsonObject().get("timeline_text").getAsString()).append(';'));
        return r.toString();
    }

    /**
     * Walks multi-select review, then reject and approve from the detail screen. Approval is shown
     * by the post reaching the parent's timeline; return is shown by the post reaching the
     * author's returned list.
     */
    @Test
    public void reviewPendingPosts() throws Exception { // job 62
        for (String t : new String[]{"待审A", "待审B"})
            api("teacher1", "Timeline/Add", "{\"text\":\"" + t + "\",\"files\":[],\"school_id\":\"101\"}");
        MainActivity main = login(FAMILY ? "parent1" : "principal1", "123456");
        openByKey(main, "audit");
        PersonAuditActivity audit = next(main, PersonAuditActivity.class);
        if (FAMILY) { // a parent reviews nothing
            waitFor(() -> audit.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
            assertEquals(0, audit.mListViewAdapter.getItemCount());
            return;
        }
        // The two posts just added plus the seeded one.
        waitFor(() -> audit.mListViewAdapter.getItemCount() == 3);
        View root = audit.getWindow().getDecorView();
        audit.toolRight.performClick(); // 选择
        assertEquals(View.VISIBLE, audit.findViewById(R.id.include_editbottom).getVisibility());
        audit.editBottomToolTitle.performClick();
        assertEquals("请选择", lastToast());
        // Select-all flips its label to the undo text; the second click clears the selection
        // again.
        audit.editTopToolLeft.performClick();
        assertEquals("取消全选", audit.editTopToolLeft.getText().toString());
        audit.editTopToolLeft.performClick();
        row(audit.mListView, "待审A").performClick();
        audit.editBottomToolTitle.performClick();
        assertEquals("请选择", lastToast()); // no outcome before the server's answer
        waitFor(() -> audit.mListViewAdapter.getItemCount() == 2);
        assertEquals("成功", lastToast());
        // Only B and the seeded post stay pending, and A now heads the parent's timeline, so the
        // bottom action approved it.
        assertEquals("待审B;待审核:午餐时间;", texts("principal1", "Timeline/GetAuditTimelines?max_no=&top=20"));
        assertTrue(texts("parent1", "Timeline/GetTimelines?max_public_no=&stud_id=&school_id=&top=20").startsWith("待审A;"));

        audit.editTopToolRight.performClick(); // 取消
        assertEquals(View.GONE, audit.findViewById(R.id.include_edittop).getVisibility());
        row(audit.mListView, "待审B").performClick();
        PersonAuditDetlActivity detl = next(audit, PersonAuditDetlActivity.class);
        // The buttons are enabled only once the detail has loaded.
        waitFor(() -> detl.btnReject.isEnabled());
        assertEquals("等待审核", ((TextView) detl.headView.findViewById(R.id.lbl_state)).getText().toString());
        detl.btnReject.performClick();
        detl.getFragmentManager().executePendingTransactions();
        Dialog d = ShadowDialog.getLatestDialog();
        // Sending an empty note is refused on the dialog.
        d.findViewById(R.id.btn_send).performClick();
        assertEquals("请说点什么...", lastToast());
        ((TextView) d.findViewById(R.id.txt_content)).setText("请补充照片");
        d.findViewById(R.id.btn_send).performClick();
        waitForToast("已退回");
        assertEquals(Activity.RESULT_OK, shadowOf(detl).getResultCode());
        // Delivers the detail's result to the list, which drops the returned post and leaves one.
        shadowOf(audit).receiveResult(detl.getIntent(), Activity.RESULT_OK, shadowOf(detl).getResultIntent());
        assertEquals(1, audit.mListViewAdapter.getItemCount());
        // The returned post is listed among the author's posts fetched with state=400.
        assertTrue(api("teacher1", "Timeline/GetAuthorTimelines?max_no=&state=400&top=20", null).toString().contains("待审B"));

        row(audit.mListView, "午餐时间").performClick();
        PersonAuditDetlActivity detl2 = next(audit, PersonAuditDetlActivity.class);
        waitFor(() -> detl2.btnApprove.isEnabled());
        detl2.btnApprove.performClick();
        waitForToast("已通过");
        assertTrue(detl2.isFinishing());
        // Approving the last post leaves the review list empty, so texts returns "".
        assertEquals("", texts("principal1", "Timeline/GetAuditTimelines?max_no=&top=20"));
    }

    /**
     * 21 new posts plus the seeded one make 22. The first page holds 20 (待审21 down to 待审2), and
     * loading more fetches those after the last timeline number: 待审1 at index 20, then the seeded
     * post at 21.
     */
    @Test
    public void auditListPagesAfterLastTimelineNo() throws Exception { // job 62, the paging cursor
        if (!FAMILY) for (int i = 1; i <= 21; i++)
            api("teacher1", "Timeline/Add", "{\"text\":\"待审" + i + "\",\"files\":[],\"school_id\":\"101\"}");
        MainActivity main = login(FAMILY ? "parent1" : "principal1", "123456");
        openByKey(main, "audit");
        PersonAuditActivity audit = next(main, PersonAuditActivity.class);
        int first = FAMILY ? 0 : 20;
        waitFor(() -> audit.findViewById(R.id.empty).getVisibility() == (first == 0 ? View.VISIBLE : View.GONE));
        assertEquals(first, audit.mListViewAdapter.getItemCount());
        // Lets the first load finish before the next load is triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        audit.mRefresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(() -> audit.mListViewAdapter.getItemCount() == (FAMILY ? 0 : 22));
        if (!FAMILY) {
            assertEquals("待审1", audit.mListViewAdapter.getSource().get(20).mstr.getTimeline_text());
            assertEquals("待审核:午餐时间", audit.mListViewAdapter.getSource().get(21).mstr.getTimeline_text());
        }
    }

    /**
     * Tab 0 lists the author's pending posts and tab 1 the returned ones. The race part checks
     * that the screen ends on the tab last selected, not on the page that answers last.
     */
    @Test
    public void myPendingAndReturnedPosts() { // job 63
        MainActivity main = login(FAMILY ? "parent1" : "teacher1", "123456");
        openByKey(main, "reject");
        PersonRejectActivity list = next(main, PersonRejectActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View empty = list.findViewById(R.id.empty);
        if (FAMILY) { // a parent's posts need no review
            waitFor(() -> empty.getVisibility() == View.VISIBLE);
            list.tabMain.getTabAt(1).select();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            waitFor(() -> empty.getVisibility() == View.VISIBLE && list.mListViewAdapter.getItemCount() == 0);
            return;
        }
        waitFor(() -> list.mListViewAdapter.getItemCount() == 1);
        assertNotNull(find(row(list.mListView, "待审核:午餐时间"), "等待审核"));
        list.tabMain.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> row(list.mListView, "已退回:户外活动") != null);
        assertEquals(1, list.mListViewAdapter.getItemCount());
        // a tab switched while the other tab's page is on its way shows its own posts
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.mRefresh.setOnMultiListener(new SimpleMultiListener() {
            @Override
            public void onRefresh(RefreshLayout layout) { // after the page is asked for
                // Switches back to tab 1 while tab 0's page request is in flight.
                list.tabMain.getTabAt(1).select();
            }
        });
        list.tabMain.getTabAt(0).select();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Removed so later refreshes do not switch tabs again.
        list.mRefresh.setOnMultiListener(null);
        waitFor(() -> row(list.mListView, "已退回:户外活动") != null);
        assertEquals(1, list.mListViewAdapter.getItemCount());
        View r = row(list.mListView, "已退回:户外活动");
        // The returned label is drawn in the appf36a6a colour.
        assertEquals(ContextCompat.getColor(list, R.color.appf36a6a), find(r, "审核退回").getCurrentTextColor());
        r.performClick();
        PersonRejectDetlActivity detl = next(list, PersonRejectDetlActivity.class);
        waitFor(() -> detl.mListViewAdapter.getItemCount() == 1);
        // The reviewer's note row also shows the reviewer and the time.
        View remk = row(detl.mListView, "照片不清晰,请重新上传");
        assertNotNull(find(remk, "赵园长"));
        assertNotNull(find(remk, "2024-05-24 12:00"));
        assertEquals(View.VISIBLE, detl.bottomTool.getVisibility());
        // A post the test expects to be awaiting review gets no bottom toolbar, unlike the
        // returned one.
        PersonRejectDetlActivity.startActivity(list, "5006");
        PersonRejectDetlActivity waiting = next(list, PersonRejectDetlActivity.class);
        waitFor(() -> "等待审核".equals(((TextView) waiting.headView.findViewById(R.id.lbl_state)).getText().toString()));
        assertEquals(View.GONE, waiting.bottomTool.getVisibility());
    }

    /**
     * The filter follows the query text with no submit: "阳光" leaves one school, "10" keeps both,
     * and "101" narrows to one. Picking a row finishes the picker with RESULT_OK and the chosen
     * id, here 101.
     */
    @Test
    public void selectSchoolBySearch() { // job 65
        MainActivity main = login(FAMILY ? "parent1" : "sysadmin", "123456");
        clearStarted();
        SelectSchoolActivity.startActivity(main, "102");
        SelectSchoolActivity sel = next(main, SelectSchoolActivity.class);
        RecyclerView rv = sel.findViewById(R.id.list_main);
        SearchView sv = sel.findViewById(R.id.sv_main);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        // With 102 passed in, part of the 彩虹幼儿园 row is drawn in the app358efc colour.
        assertEquals(ContextCompat.getColor(sel, R.color.app358efc), find(row(rv, "彩虹幼儿园"), "彩虹").getCurrentTextColor());
        sv.setQuery("阳光", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        sv.setQuery("10", false);
        assertEquals(2, rv.getAdapter().getItemCount());
        sv.setQuery("101", false);
        assertEquals(1, rv.getAdapter().getItemCount());
        row(rv, "阳光幼儿园").performClick();
        assertTrue(sel.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(sel).getResultCode());
        assertEquals("101", SelectSchoolActivity.getResult(shadowOf(sel).getResultIntent()));
    }
}
