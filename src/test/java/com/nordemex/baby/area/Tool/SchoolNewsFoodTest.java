/*
 * Robolectric tests for the news and recipe tools: listing, opening a page, publishing with
 * uploads, editing, revoking, commenting and praising, with the login's role deciding who may
 * publish. news and food log in and open a tool through ToolHomeTest's helpers, and the publishing
 * tests check the server's copy with api, served and key. Many tests branch on FAMILY: in that
 * build they only confirm the publishing controls are hidden and return early. Otherwise they fill
 * the new-item screens, wait for them to finish and pass the result back with returnTo so the list
 * reloads. Media is registered as the media provider so a video pick resolves to a file the test
 * wrote.
 */
package com.nordemex.baby.area.Tool;

import static com.nordemex.baby.area.Tool.ToolHomeTest.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.nordemex.baby.AppTestBase;
import com.nordemex.baby.R;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.area.Tool.SchoolFood.ToolSchoolFoodActivity;
import com.nordemex.baby.area.Tool.SchoolFood.ToolSchoolFoodDetlActivity;
import com.nordemex.baby.area.Tool.SchoolFood.ToolSchoolFoodNewActivity;
import com.nordemex.baby.area.Tool.SchoolNotice.ToolSchoolNoticeActivity;
import com.nordemex.baby.area.Tool.SchoolNotice.ToolSchoolNoticeNewActivity;
import com.nordemex.baby.library.ui.BasePlayerVideoActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;
import com.nordemex.baby.library.ui.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Jobs 32–38: school news and daily recipes from the Tools grid. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SchoolNewsFoodTest extends AppTestBase {

    /**
     * Returns once there is at least one row. Callers assert exact counts themselves.
     */
    static ToolSchoolNoticeActivity news(String family, String school) {
        ToolSchoolNoticeActivity a = openTool(loginFor(family, school), "校园动态", ToolSchoolNoticeActivity.class);
        waitFor(() -> rows(a) > 0);
        return a;
    }

    /**
     * Uses settle rather than waitFor: each check advances the main looper clock by 100 ms, which
     * lets the recipe list's refresh finish.
     */
    static ToolSchoolFoodActivity food(String family, String school) {
        ToolSchoolFoodActivity a = openTool(loginFor(family, school), "每日食谱", ToolSchoolFoodActivity.class);
        settle(() -> rows(a) > 0);
        return a;
    }

    /**
     * One overload takes a whole screen and the other a row view. Only VISIBLE counts, so GONE and
     * INVISIBLE both read as not shown.
     */
    static boolean shown(Activity a, int id) {
        return shown(a.getWindow().getDecorView(), id);
    }

    static boolean shown(View root, int id) {
        return root.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void newsListShowsCardsAndOpensThePage() {
        ToolSchoolNoticeActivity list = news("parent1", "principal1");
        assertEquals(3, rows(list));
        View first = row(list, 0);
        assertEquals("端午节放假通知", text(first, R.id.lbl_title));
        assertEquals("2024年5月26日", text(first, R.id.lbl_time));
        assertEquals("阳光幼儿园", text(first, R.id.lbl_school));
        assertEquals("体检通知", text(row(list, 2), R.id.lbl_title));
        first.findViewById(R.id.card_main).performClick();
        // The card tap starts WebActivity. The title and url extras come from the next started
        // intent, and the url is built on the baby.host system property.
        Intent web = shadowOf(list).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("校园公告", web.getStringExtra("title"));
        assertEquals(System.getProperty("baby.host") + "/open/sharenews/6003", web.getStringExtra("url"));
    }

    @Test
    public void principalPublishesNewsWithImageThenDeletesIt() throws Exception {
        ToolSchoolNoticeActivity list = news("parent1", "principal1");
        // In the FAMILY build the publish button is hidden, so the test checks only that and ends.
        if (FAMILY) { assertFalse(shown(list, R.id.btn_new)); return; }
        list.findViewById(R.id.btn_new).performClick();
        ToolSchoolNoticeNewActivity add = next(list, ToolSchoolNoticeNewActivity.class);
        // The news form offers no video bar.
        assertFalse(shown(add, R.id.sendbar_video));
        type(add, R.id.txt_content, "开学通知\n9月1日开学,请准时入园。");
        // Grid children exist only after layout, so getChildAt(0) needs this call first.
        layoutScreen(add);
        GridView grid = add.findViewById(R.id.paper_image).findViewById(R.id.grid_main);
        // Cell 0 of the image grid starts the photo picker, and pick answers it with fresh bytes.
        grid.getChildAt(0).performClick();
        byte[] photo = pick(add);
        add.toolRight.performClick();
        // The form finishes only after a successful save. returnTo then delivers its result, and
        // the list reloads to four rows with the new item first.
        waitFor(add::isFinishing);
        returnTo(list, add);
        waitFor(() -> rows(list) == 4 && "开学通知".equals(text(row(list, 0), R.id.lbl_title)));
        // served fetches the upload by its MD5-based key, so equal bytes show the photo reached
        // the server unchanged.
        assertArrayEquals(photo, served(photo));
        row(list, 0).findViewById(R.id.card_main).performClick();
        // The news page is fetched directly from the card's url and must contain both the body
        // text and the photo's key.
        String page = new String(new URL(shadowOf(list).getNextStartedActivity().getStringExtra("url")).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("9月1日开学") && page.contains(key(photo)));

        // swipe row: delete the newest, the server drops it
        row(list, 0).findViewById(R.id.btn_delete).performClick();
        waitFor(() -> rows(list) == 3);
        assertEquals("端午节放假通知", text(row(list, 0), R.id.lbl_title));
        // The server's list is re-read to show the delete was sent, not just removed from the
        // adapter.
        assertFalse(api("News/GetNews?stud_id=1001&school_id=&max_public_no=&top=20").contains("9月1日开学"));
    }

    @Test
    public void rolesGatePublishingAndEmptyNewsIsRefused() {
        // The FAMILY build sees neither publish button and skips the role checks below.
        if (FAMILY) {
            assertFalse(shown(news("parent1", null), R.id.btn_new));
            assertFalse(shown(food("parent1", null), R.id.btn_new));
            return;
        }
        // a teacher neither publishes news nor recipes; a nurse publishes recipes but no news
        assertFalse(shown(news(null, "teacher1"), R.id.btn_new));
        // Besides the missing button, a teacher's recipe list also hides the approval tabs.
        ToolSchoolFoodActivity f = food(null, "teacher1");
        assertFalse(shown(f, R.id.btn_new));
        assertFalse(shown(f, R.id.tab_main));
        assertFalse(shown(news(null, "nurse1"), R.id.btn_new));
        assertTrue(shown(food(null, "nurse1"), R.id.btn_new));

        ToolSchoolNoticeActivity list = news(null, "principal1");
        list.findViewById(R.id.btn_new).performClick();
        ToolSchoolNoticeNewActivity add = next(list, ToolSchoolNoticeNewActivity.class);
        // Saving with empty content raises a toast and leaves the screen open.
        add.toolRight.performClick();
        assertEquals("请输入内容", lastToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void recipesListByApprovalTab() {
        ToolSchoolFoodActivity list = food("parent1", "principal1");
        assertEquals(2, rows(list));
        View video = row(list, 0), photos = row(list, 1);
        // startsWith is used because the title and time carry more text after these prefixes.
        assertTrue(text(video, R.id.lbl_title).startsWith("早餐:豆浆、包子"));
        assertTrue(text(video, R.id.lbl_time).startsWith("2024年5月21日 "));
        assertTrue(shown(video, R.id.player_video));
        assertFalse(shown(photos, R.id.player_video));
        // The praise label holds a space before its count. It is selected exactly in the FAMILY
        // build, whose login had already praised this recipe.
        assertEquals(" 1", text(photos, R.id.btn_love));
        assertEquals(FAMILY, photos.findViewById(R.id.btn_love).isSelected());
        TabLayout tabs = list.findViewById(R.id.tab_main);
        if (FAMILY) { assertFalse(shown(list, R.id.tab_main)); return; }
        assertTrue(shown(video, R.id.btn_revoke));
        assertFalse(shown(video, R.id.btn_edit));
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS); // the first load's refresh ends, else the tab's is ignored
        // Tab 1 lists recipes awaiting approval. The published row offers revoke and not edit; the
        // pending row offers the reverse.
        tabs.getTabAt(1).select();
        settle(() -> rows(list) == 1);
        View pending = row(list, 0);
        assertEquals("午餐:饺子", text(pending, R.id.lbl_title));
        assertTrue(shown(pending, R.id.btn_edit));
        assertFalse(shown(pending, R.id.btn_revoke));
    }

    @Test
    public void recipeDetailDishesCommentsPraiseShare() throws Exception {
        ToolSchoolFoodActivity list = food("parent1", "principal1");
        row(list, 1).findViewById(R.id.card_main).performClick();
        ToolSchoolFoodDetlActivity detl = next(list, ToolSchoolFoodDetlActivity.class);
        ViewGroup dishes = detl.findViewById(R.id.layout_dish);
        // Dishes and comments load separately, so both six dish views and two comment rows must
        // exist before anything is read.
        waitFor(() -> dishes.getChildCount() == 6 && rows(detl) == 2);
        assertEquals("早餐", text(dishes.getChildAt(0), R.id.lbl_group));
        assertEquals("牛奶", text(dishes.getChildAt(0), R.id.lbl_dish));
        // The second dish of a group keeps its group label INVISIBLE, not GONE, while the first
        // dish shows it.
        assertEquals(View.INVISIBLE, dishes.getChildAt(1).findViewById(R.id.lbl_group).getVisibility());
        assertEquals("午餐", text(dishes.getChildAt(2), R.id.lbl_group));
        RecyclerView files = detl.findViewById(R.id.list_file);
        assertEquals(2, files.getAdapter().getItemCount());
        layoutScreen(detl);
        files.getChildAt(0).performClick();
        assertNotNull(shadowOf(detl).getNextStartedActivity()); // the image preview
        assertEquals("评论 2", ((Button) detl.findViewById(R.id.tabitem_comment)).getText().toString());

        // reply to the teacher's comment, then delete one's own reply
        row(detl, 1).performClick();
        detl.getFragmentManager().executePendingTransactions();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, d.findViewById(R.id.lbl_to).getVisibility());
        ((TextView) d.findViewById(R.id.txt_content)).setText("老师辛苦了");
        d.findViewById(R.id.btn_send).performClick();
        waitFor(() -> rows(detl) == 3);
        String comments = api("Food/GetFoodComment?food_no=3001");
        assertTrue(comments, comments.contains("老师辛苦了") && comments.contains("\"to_user_id\":\"teacher1\""));
        View mine = row(detl, 2);
        // Only one's own comment shows btn_tool, and tapping it deletes the comment, taking the
        // rows back to two.
        assertTrue(shown(mine, R.id.btn_tool));
        assertFalse(shown(row(detl, 1), R.id.btn_tool));
        mine.findViewById(R.id.btn_tool).performClick();
        waitFor(() -> rows(detl) == 2);
        assertFalse(api("Food/GetFoodComment?food_no=3001").contains("老师辛苦了"));

        // praise toggles (parent1 had praised it), the server keeps it
        detl.findViewById(R.id.btn_praise).performClick();
        // In FAMILY the login had praised the recipe, so the tap un-praises it: 1 becomes 0.
        // Otherwise the principal adds a praise: 1 becomes 2.
        String praise = FAMILY ? "赞 0" : "赞 2";
        assertEquals(praise, ((Button) detl.findViewById(R.id.tabitem_praise)).getText().toString());
        // Polls the server because the praise is saved asynchronously, and a failed request counts
        // as not yet done. The server must list a praise_user_id exactly when the build is not
        // FAMILY.
        waitFor(() -> {
            try { return api("Food/GetFoodPraise?food_no=3001").contains("praise_user_id") != FAMILY; } catch (Exception e) { return false; }
        });
        detl.findViewById(R.id.btn_share).performClick();
        // Sharing needs the chat app, which is not installed, so only a toast follows.
        assertEquals("未安装微信", lastToast());

        // the video recipe's file opens the player on the server's file
        row(list, 0).findViewById(R.id.card_main).performClick();
        ToolSchoolFoodDetlActivity video = next(list, ToolSchoolFoodDetlActivity.class);
        RecyclerView strip = video.findViewById(R.id.list_file);
        // The strip's adapter may still be unset until the detail loads, hence the null check
        // before the count.
        waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == 1);
        layoutScreen(video);
        strip.getChildAt(0).performClick();
        Intent player = shadowOf(video).getNextStartedActivity();
        assertEquals(BasePlayerVideoActivity.class.getName(), player.getComponent().getClassName());
        // Extras are compared as their string form, which must contain the host followed by the
        // seed video's file name.
        assertTrue(player.getExtras().toString(), player.getExtras().toString().contains(System.getProperty("baby.host") + "/seed-f3002.mp4"));
    }

    @Test
    public void principalPublishesAndEditsRecipes() throws Exception {
        ToolSchoolFoodActivity list = food("parent1", "principal1");
        if (FAMILY) { assertFalse(shown(list, R.id.btn_new)); return; }
        list.findViewById(R.id.btn_new).performClick();
        ToolSchoolFoodNewActivity add = next(list, ToolSchoolFoodNewActivity.class);
        ViewGroup dishes = add.findViewById(R.id.layout_dish);
        // The form builds four dish inputs. Input 0 holding "小米粥\n\n馒头" and input 1 holding "米饭"
        // are saved as "早餐:小米粥、馒头; 午餐:米饭": the blank line is dropped, dishes are joined with 、 and
        // groups with "; ".
        settle(() -> dishes.getChildCount() == 4);
        ((TextView) dishes.getChildAt(0).findViewById(R.id.txt_content)).setText("小米粥\n\n馒头");
        ((TextView) dishes.getChildAt(1).findViewById(R.id.txt_content)).setText("米饭");
        add.findViewById(R.id.btn_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 5 shows as 06 on the date button.
        date.updateDate(2024, 5, 3);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // trim() allows for whitespace around the date on the button.
        assertEquals("2024-06-03", text(add.getWindow().getDecorView(), R.id.btn_date).trim());
        layoutScreen(add);
        ((RecyclerView) add.findViewById(R.id.list_file)).getChildAt(0).performClick();
        tapDialog(add, "选择照片");
        byte[] photo = pick(add);
        add.toolRight.performClick();
        waitFor(add::isFinishing);
        returnTo(list, add);
        // The save raises the published list from two rows to three.
        settle(() -> rows(list) == 3);
        assertArrayEquals(photo, served(photo));
        String foods = api("Food/GetFoods?is_approve=true&stud_id=1001&school_id=&max_public_no=&top=20");
        assertTrue(foods, foods.contains("早餐:小米粥、馒头; 午餐:米饭") && foods.contains("2024-06-03") && foods.contains(key(photo)));

        // edit the not-approved recipe: the screen is prefilled, the saved row leaves the tab
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((TabLayout) list.findViewById(R.id.tab_main)).getTabAt(1).select();
        settle(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.btn_edit).performClick();
        ToolSchoolFoodNewActivity edit = next(list, ToolSchoolFoodNewActivity.class);
        ViewGroup fields = edit.findViewById(R.id.layout_dish);
        settle(() -> fields.getChildCount() == 4);
        // The edit screen is prefilled from the pending recipe: field 1's dish, the date and two
        // strip items.
        assertEquals("饺子", text(fields.getChildAt(1), R.id.txt_content));
        assertEquals("2024-05-22", text(edit.getWindow().getDecorView(), R.id.btn_date).trim());
        RecyclerView strip = edit.findViewById(R.id.list_file);
        assertEquals(2, strip.getAdapter().getItemCount());
        // a photo added here stays through a pull-to-refresh and is published with the saved one
        layoutScreen(edit);
        // The tap on cell 1 leads to a photo pick that raises the strip from two items to three.
        // The count is checked again after autoRefresh, so a reload must keep picks that are not
        // yet saved.
        strip.getChildAt(1).performClick();
        tapDialog(edit, "选择照片");
        byte[] added = pick(edit);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((BaseSmartRefreshLayout) edit.findViewById(R.id.refresh_main)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        finishCalls();
        assertEquals(3, strip.getAdapter().getItemCount());
        ((TextView) fields.getChildAt(1).findViewById(R.id.txt_content)).setText("饺子\n紫菜汤");
        edit.toolRight.performClick();
        waitFor(edit::isFinishing);
        returnTo(list, edit);
        // The saved recipe leaves the pending tab, which is left empty.
        assertEquals(0, rows(list));
        String got = api("Food/GetFood?food_no=3003");
        // The server copy keeps the existing seed image and adds the newly picked photo's key.
        assertTrue(got, got.contains("紫菜汤") && got.contains("[QiniuHost]/seed-f3003.jpg") && got.contains(key(added)));
    }

    /** The device's media store as the video picker's answer is read: one video row, no thumbnails. */
    public static class Media extends ContentProvider {
        /**
         * Static so the test can set the file and duration before the picker's uri is queried.
         * query reads them at call time.
         */
        public static String path;
        public static int duration;
        @Override public boolean onCreate() { return true; }
        /**
         * Any uri whose path contains /video/media gets one row with id 5 and the static path and
         * duration. Every other uri gets an empty cursor with the same columns.
         */
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_display_name", "_data", "duration"});
            if (uri.getPath().contains("/video/media")) c.addRow(new Object[]{5, "v.mp4", path, duration});
            return c;
        }
        /**
         * Writes are not supported: insert returns null, and delete and update report zero rows.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void principalPublishesAVideoRecipe() throws Exception {
        ToolSchoolFoodActivity list = food("parent1", "principal1");
        if (FAMILY) { assertFalse(shown(list, R.id.btn_new)); return; }
        // The file's content includes nanoTime, so its MD5-based key differs on every run.
        File video = new File(list.getCacheDir(), "DCIM/v.mp4");
        video.getParentFile().mkdirs();
        byte[] data = ("video " + System.nanoTime()).getBytes("UTF-8");
        Files.write(video.toPath(), data);
        Media.path = video.getPath();
        // Milliseconds, as the media store's duration column holds them.
        Media.duration = 60000;
        Robolectric.setupContentProvider(Media.class, "media");
        list.findViewById(R.id.btn_new).performClick();
        ToolSchoolFoodNewActivity add = next(list, ToolSchoolFoodNewActivity.class);
        ViewGroup dishes = add.findViewById(R.id.layout_dish);
        settle(() -> dishes.getChildCount() == 4);
        ((TextView) dishes.getChildAt(1).findViewById(R.id.txt_content)).setText("面条");
        RecyclerView files = add.findViewById(R.id.list_file);
        layoutScreen(add);
        files.getChildAt(0).performClick();
        tapDialog(add, "选择视频");
        Intent pick = shadowOf(add).getNextStartedActivity();
        // The video entry starts an ACTION_PICK intent. The result below names id 5, which Media
        // answers with the written file.
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/5")));
        layoutScreen(add);
        // The pick adds one item to the strip, bringing it to two.
        assertEquals(2, files.getAdapter().getItemCount());
        files.getChildAt(1).performClick();
        tapDialog(add, "选择照片");
        // Once a video is chosen, a photo pick is refused with a toast.
        assertEquals("视频和照片只能选一种", lastToast());
        add.toolRight.performClick();
        waitFor(add::isFinishing);
        // Every dialog shown during the test must be closed once the form finishes.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d.isShowing()); // no overlay is left up
        // key() always ends in .jpg. The video upload uses the same MD5 name ending in .mp4.
        String key = key(data).replace(".jpg", ".mp4");
        assertArrayEquals(data, new URL(System.getProperty("baby.host") + "/" + key).openStream().readAllBytes());
        String foods = api("Food/GetFoods?is_approve=true&stud_id=1001&school_id=&max_public_no=&top=20");
        // The listing must pair that key with file_mime video.
        assertTrue(foods, foods.contains(key + "\",\"file_mime\":\"video\""));
    }

    @Test
    public void principalRevokesAPublishedRecipe() throws Exception {
        ToolSchoolFoodActivity list = food("parent1", "principal1");
        if (FAMILY) { assertFalse(shown(list, R.id.tab_main)); return; }
        // Revoking the published recipe drops the list from two rows to one, and the server then
        // lists food_no 3002 among the unapproved recipes.
        row(list, 0).findViewById(R.id.btn_revoke).performClick();
        waitFor(() -> rows(list) == 1);
        String pending = api("Food/GetFoods?is_approve=false&stud_id=1001&school_id=&max_public_no=&top=20");
        assertTrue(pending, pending.contains("\"food_no\":\"3002\""));
    }
}
