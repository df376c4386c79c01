/*
 * Robolectric UI tests for the Personal tab and the screens it opens: a child's details page, the
 * avatar change through the gallery picker, the phone book, About with its update download, the
 * uni-app pages, and log out. Each test logs in and clicks real views, then checks the result in
 * three places: the views, the intents the shadows recorded, and the test server over HTTP. Some
 * state is shared outside the activities. The Media provider reads the static Media.path.
 * DCUniMPSDK records the last launch in static fields, which assertUni reads and clears. One test
 * edits the server's seed JSON through reflection. Expected names and labels branch on the FAMILY
 * edition.
 */
package com.nordemex.baby.area.Personal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nordemex.baby.GlobalConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.area.LoginActivity;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.WebActivity;
import com.nordemex.ui.adapter.AdapterSectionModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;

import cn.finalteam.galleryfinal.GalleryPickActivity;
import io.dcloud.feature.sdk.DCUniMPSDK;
import stubserver.StubServer;

/** Jobs 49–54, 60, 61, 64, 68: the Personal tab, a child's details and avatar, phone book, About, uni pages, log out. */
public class PersonalTest extends PersonalBase {

    @Test
    public void profileChildrenAndMenuRows() { // job 49
        View v = personal(login(UID, "123456")).getFragmemtView();
        TextView name = v.findViewById(R.id.lbl_name);
        // The expected header name depends on the FAMILY edition, and the name fills in only after
        // loading, so the test waits for it instead of reading it once.
        waitFor(() -> (FAMILY ? "王丽" : "张老师").equals(name.getText().toString()));
        RecyclerView strip = v.findViewById(R.id.list_stud);
        // The strip holds exactly two children. The second child's name differs by edition, and
        // the first child's row also shows its class.
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        assertNotNull(row(strip, "小明"));
        assertNotNull(row(strip, FAMILY ? "小红" : "小刚"));
        assertNotNull(find(row(strip, "小明"), "大一班"));
        // The six menu rows share one layout, so each title is read from the lbl_name inside its
        // own row. The array comparison pins both the labels and their order.
        int[] menus = {R.id.menu_1, R.id.menu_2, R.id.menu_3, R.id.menu_prod, R.id.menu_order, R.id.menu_4};
        String[] names = new String[6];
        for (int i = 0; i < 6; i++) names[i] = ((TextView) v.findViewById(menus[i]).findViewById(R.id.lbl_name)).getText().toString();
        assertArrayEquals(new String[]{"通讯录", "关于我们", "设置", "我的作品", "我的订单", "退出账号"}, names);
    }

    @Test
    public void childDetailsRefreshAndUniPages() throws Exception { // jobs 50, 52
        PersonStudActivity stud = openChild();
        assertNotNull(row(stud.mListView, "宝宝头像"));
        assertNotNull(find(row(stud.mListView, "宝宝信息"), "小明"));
        assertNotNull(find(row(stud.mListView, "所在班级"), "大一班"));
        assertNotNull(find(row(stud.mListView, "学生卡号"), "0000001001"));
        // another device changes the avatar; a pull shows it
        assertTrue(api(UID, "Stud/PostAvatar", "{\"avatar_url\":\"k1.jpg\",\"stud_id\":\"1001\"}").get("success").getAsBoolean());
        pull(stud.mRefresh);
        waitFor(() -> avatarCell(stud).icon.equals("[QiniuHost]/k1.jpg"));

        // Both the button and the row launch a uni-app page, and assertUni also requires stud_id
        // 1001 in the launch arguments.
        stud.findViewById(R.id.btnDocument).performClick();
        assertUni("pages/Stud/document", "1001");
        row(stud.mListView, "我的家庭/伙伴").performClick();
        assertUni("pages/GrowthAlbum/parent/updSetting", "1001");
    }

    @Test
    public void changeChildAvatar() throws Exception { // job 51
        // The picked file lives in the app's external files directory. Its content includes
        // System.nanoTime(), so the bytes read back from the server can only match this run's
        // upload.
        File img = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "pick.jpg");
        byte[] bytes = ("avatar image " + System.nanoTime()).getBytes();
        Files.write(img.toPath(), bytes);
        // Media.path is static and is read by Media.query, so it must be set before the picker
        // queries the provider.
        Media.path = img.getAbsolutePath();
        // Registers Media under the authority "media", the one MediaStore content URIs use, so the
        // gallery picker lists Media's single row.
        Robolectric.setupContentProvider(Media.class, "media");

        PersonStudActivity stud = openChild();
        row(stud.mListView, "宝宝头像").performClick();
        GalleryPickActivity picker = next(stud, GalleryPickActivity.class);
        // The picker's grid is reached by position: the second child of the first child of the
        // content frame. Any change to the picker's layout moves it.
        GridView grid = (GridView) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);

        // A one-element array lets the polling lambda hand the parsed key out to the checks below.
        String[] key = new String[1];
        // Polls the first child's avatar on the server until it becomes a fresh key of the form
        // android-….jpg with the host token stripped. The earlier k1.jpg key never matches.
        waitFor(() -> {
            try {
                JsonObject s = api(UID, "User/GetStuds?", null).getAsJsonArray("content").get(0).getAsJsonObject();
                key[0] = s.get("stud_avatar_url").getAsString().replace("[QiniuHost]/", "");
                return key[0].startsWith("android-") && key[0].endsWith(".jpg");
            } catch (Exception e) { throw new RuntimeException(e); }
        });
        // Downloads the stored object from the test server by its key and requires it to be
        // byte-identical to the picked file.
        assertArrayEquals(bytes, new URL("http://127.0.0.1:" + server.port() + "/" + key[0]).openStream().readAllBytes());
        // the new avatar is what the row's image loads
        ImageView iv = avatarCell(stud).ivIcon;
        // The model Glide loads must contain "/key?", that is, the new key followed by a query
        // string.
        waitFor(() -> String.valueOf(glideModel(iv)).contains("/" + key[0] + "?"));
    }

    @Test
    public void phoneBookCallSmsAndSetting() throws Exception { // job 53
        MainActivity main = login(UID, "123456");
        clearStarted();
        personal(main).getFragmemtView().findViewById(R.id.menu_1).performClick();
        PersonAddressActivity book = next(main, PersonAddressActivity.class);
        waitFor(() -> book.mListViewAdapter.getItemCount() > 0);
        // The admin row's title has two spaces between the name and the role. Both action buttons
        // start visible.
        View admin = row(book.mListView, "陈主任  管理员");
        assertEquals(View.VISIBLE, admin.findViewById(R.id.btn_call).getVisibility());
        assertEquals(View.VISIBLE, admin.findViewById(R.id.btn_sms).getVisibility());

        TelephonyManager tm = (TelephonyManager) book.getSystemService(Context.TELEPHONY_SERVICE);
        // With the SIM absent, the call button only shows a toast and starts no activity.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        admin.findViewById(R.id.btn_call).performClick();
        assertEquals("未安装SIM卡", lastToast());
        assertNull(shadowOf(book).getNextStartedActivity());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        admin.findViewById(R.id.btn_call).performClick();
        // With the SIM ready, call sends ACTION_CALL with a tel: URI, and SMS sends an smsto: URI
        // for the same number.
        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900000003", call.getDataString());
        admin.findViewById(R.id.btn_sms).performClick();
        assertEquals("smsto:13900000003", shadowOf(book).getNextStartedActivity().getDataString());

        // the school's app setting turns to "1": a refresh hides call and SMS
        JsonObject seed = (JsonObject) field(field(server, StubServer.class, "api"), null, "seed");
        seed.getAsJsonObject("app_set").addProperty("101|2", "1");
        pull(book.mRefresh);
        // The row is looked up again after the pull because the refresh rebinds the rows. The test
        // waits for call to go GONE, then checks SMS.
        waitFor(() -> row(book.mListView, "陈主任").findViewById(R.id.btn_call).getVisibility() == View.GONE);
        assertEquals(View.GONE, row(book.mListView, "陈主任").findViewById(R.id.btn_sms).getVisibility());
    }

    @Test
    public void aboutVersionSiteTermsAndUpdateInstall() throws Exception { // jobs 54, 68
        MainActivity main = login(UID, "123456");
        clearStarted();
        personal(main).getFragmemtView().findViewById(R.id.menu_2).performClick();
        PersonAboutActivity about = next(main, PersonAboutActivity.class);
        String label = ((TextView) about.findViewById(R.id.lbl_version)).getText().toString();
        // The label must end with the edition name followed by 1.4.3. The label itself is passed
        // as the failure message.
        assertTrue(label, label.endsWith((FAMILY ? "家长版" : "园丁版") + " 1.4.3"));

        click(about.getWindow().getDecorView(), R.id.item_website);
        Intent site = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.vendor-site.example", site.getDataString());
        click(about.getWindow().getDecorView(), R.id.item_terms);
        WebActivity terms = next(about, WebActivity.class);
        assertEquals("file:///android_asset/用户协议.html", terms.getIntent().getStringExtra("url"));

        // the manual check finds 1.4.4(40); 更新 downloads it into the external cache and installs it
        setStatic(UIUtils.class, "installService", null);
        // Marks external storage mounted, so the download can be written to the external cache
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(about.getWindow().getDecorView(), R.id.item_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The manual check reports version 1.4.4 with build code 40, newer than the 1.4.3 shown on
        // the page.
        assertEquals("检查到新版本1.4.4(40)", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the progress dialog opened by the positive button is showing
        // before its message is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("正在下载更新", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        Intent[] install = new Intent[1];
        // Polls until an activity has been started. The assignment inside the lambda keeps that
        // intent for the checks that follow.
        waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over as a file-provider content URI under the external_cache path,
        // with read permission granted, not as a file path.
        assertEquals("content://com.nordemex.babyfamily.fileprovider/external_cache/app.apk", install[0].getDataString());
        assertTrue((install[0].getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(about.getExternalCacheDir(), "app.apk");
        // Only the length is compared: app.apk in the external cache must have as many bytes as
        // the server's files/app.apk.
        assertEquals(new URL("http://127.0.0.1:" + server.port() + "/files/app.apk").openStream().readAllBytes().length, apk.length());
        // The progress dialog has been dismissed once the install intent is out.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void worksOrdersAndClassWorksInUniHost() { // jobs 60, 64
        MainActivity main = login(UID, "123456");
        View v = personal(main).getFragmemtView();
        v.findViewById(R.id.menu_prod).performClick();
        assertUni("pagesProd/my_prod", null);
        v.findViewById(R.id.menu_order).performClick();
        assertUni("pages/Order/EntityOrder", null);
        // Binds a menu model keyed class_prod onto the menu_prod row. The same view then opens the
        // class works page, the my_prod path with is_classprod=1.
        PersonHomeMenuModel classProd = new PersonHomeMenuModel();
        classProd.Key = "class_prod";
        classProd.Name = "班级作品";
        classProd.Icon = R.mipmap.pic_set;
        classProd.layoutSubviews(main, v.findViewById(R.id.menu_prod));
        v.findViewById(R.id.menu_prod).performClick();
        assertUni("pagesProd/my_prod?is_classprod=1", null);
    }

    @Test
    public void logOutKeepsTokenWithoutAutoLogin() { // job 61
        MainActivity main = login(UID, "123456");
        clearStarted();
        personal(main).getFragmemtView().findViewById(R.id.menu_4).performClick();
        // Log out finishes MainActivity and opens the login screen.
        assertTrue(main.isFinishing());
        LoginActivity login = next(main, LoginActivity.class);
        // The password field arrives filled and masked as eight asterisks, yet no login starts by
        // itself (checked below).
        assertEquals("********", ((TextView) login.findViewById(R.id.txt_pswd)).getText().toString());
        waitFor(() -> true);
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
        // Tapping login with the kept credentials finishes the login screen and opens MainActivity
        // again.
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    /** Logs in and taps 小明 in the Personal tab's children strip. */
    private static PersonStudActivity openChild() {
        MainActivity main = login(UID, "123456");
        RecyclerView strip = personal(main).getFragmemtView().findViewById(R.id.list_stud);
        // Waits for both children before tapping, because row() can only find a child that is
        // already bound.
        waitFor(() -> strip.getAdapter().getItemCount() == 2);
        clearStarted();
        row(strip, "小明").performClick();
        return next(main, PersonStudActivity.class);
    }

    private static void assertUni(String path, String studId) {
        // Checks the launch DCUniMPSDK recorded last in its static fields: the app id, the page
        // path, api_uid, and stud_id when studId is not null.
        assertEquals(GlobalConfig.kUniBabyAppId, DCUniMPSDK.lastAppId);
        assertEquals(path, DCUniMPSDK.lastPath);
        assertEquals(UID, DCUniMPSDK.lastArgs.optString("api_uid"));
        if (studId != null) assertEquals(studId, DCUniMPSDK.lastArgs.optString("stud_id"));
        // Clearing lastPath makes a later assertUni fail if its click starts no page, instead of
        // passing on this call's path.
        DCUniMPSDK.lastPath = null;
    }

    private static PersonStudCellModel avatarCell(PersonStudActivity stud) {
        // Takes the first child of the first section. The double cast goes through Object because
        // the source list's element type is not cast straight to AdapterSectionModel.
        return (PersonStudCellModel) ((AdapterSectionModel) (Object) stud.mListViewAdapter.getSource().get(0)).getChilds().get(0);
    }

    /** The model (URL) of the Glide request an ImageView shows. */
    private static Object glideModel(ImageView iv) {
        // Glide keeps its request under glide_custom_view_target_tag, or in the plain tag as a
        // fallback. Null means nothing was requested.
        Object req = iv.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag);
        if (req == null) req = iv.getTag();
        // Reads the request's private model field by reflection on its runtime class.
        return req == null ? null : field(req, null, "model");
    }

    private static Object field(Object o, Class<?> cls, String name) {
        try {
            // With cls null, the field is looked up on o's runtime class. getDeclaredField sees
            // only that class's own fields, so cls must name the declaring class when it differs.
            Field f = (cls == null ? o.getClass() : cls).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
    }

    /** The device's MediaStore with one image row (the picker lists rows with a file path). */
    public static class Media extends ContentProvider {
        /**
         * Static, so it is shared by every Media instance and every test in the JVM. Each test
         * sets it before use.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // Returns one row whatever the URI, projection or selection: _id 1 and _data set to
            // path.
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "_data"});
            c.addRow(new Object[]{1, path});
            return c;
        }
        /**
         * Only query is used. Type lookup and writes do nothing and report nothing changed.
         */
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }
}
