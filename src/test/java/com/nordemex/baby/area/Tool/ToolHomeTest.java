/*
 * Tests of the Tools tab, plus the static helpers that the other Tools tests import: login by
 * build, opening the tab and a grid cell, reading list rows, tapping dialog entries, answering the
 * photo picker, passing results back and querying the server. FAMILY, true when
 * BuildConfig.Platform is 1, selects which login and which expected values apply. Most helpers
 * idle the main looper after a click so that posted work lands before the next assertion. The
 * tests check that student heads stay in step with the menu pager, the fifteen grid titles, the
 * arguments each uni tool receives through DCUniMPSDK, and the website cell's browser intent.
 */
package com.nordemex.baby.area.Tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.nordemex.baby.AppTestBase;
import com.nordemex.baby.BuildConfig;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.area.Tool.MyCheck.ToolMyCheckActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.ArrayList;
import java.util.List;

import io.dcloud.feature.sdk.DCUniMPSDK;

/** Jobs 31, 47, 48: the Tools tab's student heads, its 15-cell grid, the uni tools and the website. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ToolHomeTest extends AppTestBase {
    /**
     * Fixed per build, so each run exercises only one side of every FAMILY branch.
     */
    static final boolean FAMILY = BuildConfig.Platform == 1;

    /** Opens the Tools tab of the main screen and waits for its student heads. */
    static ToolHomeFragment toolTab(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_tool);
        shadowOf(Looper.getMainLooper()).idle();
        ToolHomeFragment f = null;
        // Selecting the nav item and idling attaches the fragment. The loop keeps the last
        // ToolHomeFragment it finds.
        for (Fragment x : main.getSupportFragmentManager().getFragments()) if (x instanceof ToolHomeFragment) f = (ToolHomeFragment) x;
        // Copied into an effectively final local so the lambda can read it. The wait needs the
        // heads adapter to exist and hold at least one student.
        ToolHomeFragment tool = f;
        waitFor(() -> tool.mheadGridViewAdapter != null && !tool.mheadGridViewAdapter.getSource().isEmpty());
        layoutScreen(main);
        return tool;
    }

    /** Logs in through the login screen; a second login in a test first drops the stored token. */
    static MainActivity loginFor(String family, String school) {
        // FAMILY picks the family account and other builds the school one, so tests pass null for
        // the side they never use.
        return login(FAMILY ? family : school, "123456");
    }

    /** The grid of the page the pager shows. */
    static GridView grid(ToolHomeFragment tool) {
        // The pager can hold several GridViews. The visible one is the view whose adapter is the
        // current page model's mGridMenuAdapter, and an AssertionError is thrown if none is
        // attached.
        ToolHomeMenuPageModel page = tool.mMenuPageViewAdapter.getSource().get(tool.mMenuPageView.getCurrentItem());
        for (int i = 0; i < tool.mMenuPageView.getChildCount(); i++) {
            View v = tool.mMenuPageView.getChildAt(i);
            if (v instanceof GridView && ((GridView) v).getAdapter() == page.mGridMenuAdapter) return (GridView) v;
        }
        throw new AssertionError("no grid for the current page");
    }

    static List<String> titles(GridView grid) {
        List<String> r = new ArrayList<>();
        // Reads only attached children, so it sees only cells that have been laid out.
        for (int i = 0; i < grid.getChildCount(); i++) r.add(((TextView) grid.getChildAt(i).findViewById(R.id.txt_menu)).getText().toString());
        return r;
    }

    /** Taps the grid cell with this title on the current page. */
    static void tap(MainActivity main, ToolHomeFragment tool, String title) {
        layoutScreen(main);
        GridView grid = grid(tool);
        // An absent title gives indexOf -1, and getChildAt(-1) returns null, so the click fails
        // with a NullPointerException.
        grid.getChildAt(titles(grid).indexOf(title)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the native tool with this title for the first student, as the grid does. */
    static <T extends Activity> T openTool(MainActivity main, String title, Class<T> cls) {
        tap(main, toolTab(main), title);
        return next(main, cls);
    }

    /** Row i of a list, laid out as the user sees it. */
    static View row(Activity a, int i) {
        layoutScreen(a);
        RecyclerView rv = a.findViewById(R.id.list_main);
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so an
        // index past the visible rows fails here.
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    static int rows(Activity a) {
        // Counts adapter items, including any that are off screen.
        return ((RecyclerView) a.findViewById(R.id.list_main)).getAdapter().getItemCount();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Runs the main looper with its clock moving (refresh animations) until cond holds. */
    static void settle(BooleanSupplier cond) {
        // Each poll advances the clock by 100 ms before testing the condition, so time-driven
        // animations can end.
        waitFor(() -> { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); return cond.getAsBoolean(); });
    }

    /** Taps the row with this text in the dialog shown last (menus, pickers). */
    static void tapDialog(Activity a, String label) {
        // Running pending transactions makes a DialogFragment's dialog exist, so getLatestDialog
        // returns it. The idle after the click runs the work that the click posts.
        a.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static View find(View v, String label) {
        // Depth-first search that returns the first TextView, in child order, whose whole text
        // equals the label, or null if there is none.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), label);
                if (r != null) return r;
            }
        return null;
    }

    /** Answers the Matisse picker that a started, as Android would: with one new JPEG file picked. */
    static byte[] pick(Activity a) throws Exception {
        // Fails unless the started intent targets the picker activity. It then writes unique bytes
        // to a cache file and returns that file's uri in extra_result_selection, handing the bytes
        // back for later comparison with the server's copy.
        Intent picker = shadowOf(a).getNextStartedActivity();
        assertEquals("com.zhihu.matisse.PickerActivity", picker.getComponent().getClassName());
        byte[] data = ("photo " + System.nanoTime()).getBytes("UTF-8");
        File f = new File(a.getCacheDir(), "pick" + System.nanoTime() + ".jpg");
        Files.write(f.toPath(), data);
        Intent result = new Intent().putParcelableArrayListExtra("extra_result_selection", new ArrayList<>(List.of(Uri.fromFile(f))));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return data;
    }

    /** Hands the result of a finished screen back to the one that started it. */
    static void returnTo(Activity from, Activity done) {
        // done's own start intent serves as the request, together with the result code and data it
        // set.
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stored upload for this content, as the server serves it by its Qiniu key. */
    static byte[] served(byte[] data) throws Exception {
        return new URL(System.getProperty("baby.host") + "/" + key(data)).openStream().readAllBytes();
    }

    static String key(byte[] data) throws Exception {
        // BigInteger(1, digest) reads the MD5 digest as a positive number, and %032x zero-pads it
        // to 32 lowercase hex digits, so a digest with a leading zero byte still gives a 32-digit
        // name between android- and .jpg.
        return String.format("android-%032x.jpg", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    /** A GET on the server's API as the logged-in user. */
    static String api(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("baby.host") + "/V4/api/" + path).openConnection();
        // Sends the uid and token the app currently holds, so the request acts as whoever logged
        // in last.
        c.setRequestProperty("api_uid", MyApplication.getUid());
        c.setRequestProperty("api_utoken", MyApplication.getToken());
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    static boolean headChecked(ToolHomeFragment tool, int i) {
        // A head counts as checked when its btn_check is VISIBLE.
        return tool.mheadListView.getChildAt(i).findViewById(R.id.btn_check).getVisibility() == View.VISIBLE;
    }

    @Test
    public void headsSwitchPagesAndGridHas15Cells() {
        MainActivity main = loginFor("parent1", "principal1");
        ToolHomeFragment tool = toolTab(main);
        // The FAMILY login has two students and the school login three.
        List<String> studs = FAMILY ? List.of("1001", "1002") : List.of("1001", "1003", "1004");
        assertEquals(studs.size(), tool.mheadGridViewAdapter.getSource().size());
        assertEquals("小明", ((TextView) tool.mheadListView.getChildAt(0).findViewById(R.id.txt_name)).getText().toString());
        assertTrue(headChecked(tool, 0));
        assertEquals(List.of("校园动态", "每日食谱", "幼儿考勤", "缴费管理", "班级圈", "班级相册", "幼儿相册", "宝贝课堂",
                "活动资源", "成长册", "发展评估", "特色课程", "校园相册", "双师英语", "园所官网"), titles(grid(tool)));

        // a head tap turns the pager, a swipe moves the check back
        tool.mheadListView.getChildAt(1).performClick();
        layoutScreen(main);
        assertEquals(1, tool.mMenuPageView.getCurrentItem());
        assertTrue(headChecked(tool, 1));
        assertFalse(headChecked(tool, 0));
        tap(main, tool, "幼儿考勤");
        ToolMyCheckActivity check = next(main, ToolMyCheckActivity.class);
        // The check screen gets the second head's student id and no school id. Its title carries
        // the child's name only in FAMILY.
        assertEquals(studs.get(1), check.getStud_id());
        assertNull(check.getSchool_id());
        assertEquals(FAMILY ? "小红 幼儿考勤" : "幼儿考勤", check.toolTitle.getText().toString());

        // Moving the pager directly moves the check back to head 0.
        tool.mMenuPageView.setCurrentItem(0);
        layoutScreen(main);
        assertTrue(headChecked(tool, 0));
        assertFalse(headChecked(tool, 1));
    }

    @Test
    public void uniToolsOpenTheirPagesWithArguments() throws Exception {
        MainActivity main = loginFor("parent1", "principal1");
        ToolHomeFragment tool = toolTab(main);
        // the second student: on F school_id follows the page (102), stud_id stays the login's student
        tool.mheadListView.getChildAt(1).performClick();
        layoutScreen(main);
        String[][] cases = FAMILY ? new String[][]{
                {"成长册", "pages/GrowthAlbum/parent/Index"}, {"发展评估", "pages/StudDeve/Index"},
                {"特色课程", "pagesDelay/stud/home"}, {"校园相册", "pagesProd/index"}, {"双师英语", "pagesDTCourse/Parent/book_list"}}
                : new String[][]{{"成长册", "pages/GrowthAlbum/teacher/index"}, {"发展评估", "pages/ClassDeve/Index"},
                {"特色课程", "pagesDelay/class/home"}, {"校园相册", "pagesProd/index"}, {"双师英语", "pagesDTCourse/Teacher/book_list"}};
        for (String[] c : cases) {
            // Cleared before each tap so a cell that launches nothing fails instead of matching
            // the previous path.
            DCUniMPSDK.lastPath = null;
            tap(main, tool, c[0]);
            assertEquals(c[0], GlobalConfig.kUniBabyAppId, DCUniMPSDK.lastAppId);
            assertEquals(c[0], c[1], DCUniMPSDK.lastPath);
            JSONObject a = DCUniMPSDK.lastArgs;
            assertEquals(FAMILY ? "parent1" : "principal1", a.getString("api_uid"));
            assertEquals(FAMILY ? "家长" : "园长", a.getString("api_user_type"));
            assertFalse(a.getString("api_utoken").isEmpty());
            // optString with a null fallback tells an absent key from a present one. School builds
            // send no school_id or stud_id, and only the FAMILY campus album sends api_class_id.
            assertEquals(c[0], FAMILY ? "102" : null, a.optString("school_id", null));
            assertEquals(c[0], FAMILY ? "1001" : null, a.optString("stud_id", null));
            assertEquals(c[0], FAMILY && c[0].equals("校园相册") ? "1021" : null, a.optString("api_class_id", null));
        }
        // This cell uses a different app id with an empty path, and passes user_id rather than
        // api_uid.
        tap(main, tool, "活动资源");
        assertEquals(GlobalConfig.kUniMPAppId, DCUniMPSDK.lastAppId);
        assertEquals("", DCUniMPSDK.lastPath);
        assertEquals(FAMILY ? "parent1" : "principal1", DCUniMPSDK.lastArgs.getString("user_id"));
    }

    @Test
    public void websiteOpensTheSchoolPageInTheBrowser() throws Exception {
        MainActivity main = loginFor("parent1", "principal1");
        ToolHomeFragment tool = toolTab(main);
        tap(main, tool, "园所官网");
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The intent's data is the school site URL for school 101. Fetching it must return a page
        // that names the school.
        assertEquals(System.getProperty("baby.host") + "/Open/SchoolWebSite/101", view.getDataString());
        String page = new String(new URL(view.getDataString()).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("阳光幼儿园"));
    }
}
