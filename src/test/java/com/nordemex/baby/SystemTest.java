/*
 * Exercises the app-wide plumbing under Robolectric: the WeChat callback activities and refresh
 * receiver, opening uni mini-program pages with their splash, the debug HTTP request handler, the
 * crash handler, and the core library's memory and disk caches, SQLite helper, HTTP session
 * manager and list adapters. Server-backed steps use the inherited `login`, `server`, `waitFor`
 * and toast helpers. `call` turns each asynchronous AF request into a blocking result by waiting
 * until its callback fills a one-slot array. The tests that change the security manager, the
 * default uncaught handler, the default time zone or a Canvas static field put the old value back
 * in a finally block.
 */
package com.nordemex.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nordemex.baby.area.Tool.GrowthAlbumActivity;
import com.nordemex.baby.area.Tool.ToolEmptyActivity;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.core.UniJSONObject;
import com.nordemex.baby.library.weixin.WxApiManage;
import com.nordemex.baby.library.weixin.WxAppRegister;
import com.nordemex.baby.wxapi.WXEntryActivity;
import com.nordemex.baby.wxapi.WXPayEntryActivity;
import com.nordemex.core.cache.ZFDiskCache;
import com.nordemex.core.cache.ZFMemoryCache;
import com.nordemex.core.networking.AFHTTPSessionManager;
import com.nordemex.core.networking.AFMultipartCallBack;
import com.nordemex.core.networking.AFSerializationType;
import com.nordemex.core.networking.AFURLResponseSession;
import com.nordemex.core.networking.AFURLSessionConfiguration;
import com.nordemex.core.sql.ZFHelperSQLite;
import com.nordemex.core.sql.ZFSQLiteConfiguration;
import com.nordemex.core.sql.ZFSQLiteManager;
import com.nordemex.debug.server.CrashHandler;
import com.nordemex.debug.server.RequestHandler;
import com.nordemex.ui.Button.ZFNotificationButton;
import com.nordemex.ui.RecyclerView.DefaultSectionDecoration;
import com.nordemex.ui.ZFPreviewBuilder;
import com.nordemex.ui.adapter.AdapterCellModel;
import com.nordemex.ui.adapter.AdapterGeneric;
import com.nordemex.ui.adapter.AdapterSectionModel;
import com.nordemex.ui.adapter.RecyclerAdapterGeneric;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

import io.dcloud.common.DHInterface.ICore;
import io.dcloud.feature.internal.sdk.SDK;
import io.dcloud.feature.sdk.DCUniMPSDK;
import io.dcloud.feature.sdk.UniMPActivity;

/** Jobs 69-72: WeChat entry points, uni openings, the debug server and crash handler, the core library. */
public class SystemTest extends AppTestBase {
    /**
     * The account follows the build flavour: Platform 1 logs in as the parent account and any
     * other value as the teacher account, so every assertion that embeds USER holds for both
     * builds.
     */
    static final String USER = BuildConfig.Platform == 1 ? "parent1" : "teacher1";

    @Test
    public void weChatEntriesRegisterAndShare() {
        // Both WeChat entry activities are expected to finish right after setup when started with
        // an empty intent, that is, with nothing to handle.
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get().isFinishing());
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get().isFinishing());
        Application app = RuntimeEnvironment.getApplication();
        Intent refresh = new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        // The refresh action must resolve to a WxAppRegister receiver. The broadcast that follows
        // only checks that delivering it does not throw.
        assertTrue(shadowOf(app).getReceiversForIntent(refresh).stream().anyMatch(r -> r instanceof WxAppRegister));
        app.sendBroadcast(refresh);
        waitFor(() -> true);
        Activity a = Robolectric.buildActivity(ToolEmptyActivity.class).setup().get();
        // Robolectric's package manager has no WeChat client installed, so sharing a timeline link
        // is expected to end in the toast checked below rather than in a share.
        WxApiManage.SendMessage(a, "班级圈", "2024-05-20", GlobalConfig.getTimelineUrl("5001"));
        assertEquals("未安装微信", lastToast());
    }

    @Test
    public void uniOpeningShowsSplashThenPage() throws Exception {
        // Logging in first sets the uid that openUni passes on, and that is later checked as
        // api_uid.
        login(USER, "123456");
        UniJSONObject args = new UniJSONObject();
        args.put("stud_id", "1001");
        MyApplication.openUni(GlobalConfig.kUniBabyAppId, "pages/Stud/document", args);
        // openUni does not build the page itself. It starts UniMPActivity, and the test takes that
        // intent from the application's started-activity queue and then drives the activity by
        // hand.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(UniMPActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<UniMPActivity> c = Robolectric.buildActivity(UniMPActivity.class, intent).create();
        // Only create() has run, so the content root still holds the splash. Its first child is a
        // container whose second child wraps the loading text, and the text must be read before
        // start/resume replace it.
        ViewGroup root = (ViewGroup) c.get().findViewById(android.R.id.content);
        assertEquals("页面加载中...", ((TextView) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getChildAt(0)).getText());
        c.start().resume().visible();
        // Once the activity is visible the splash is removed, leaving one child in the container:
        // the page view, whose text names the page path.
        waitFor(() -> ((ViewGroup) root.getChildAt(0)).getChildCount() == 1);
        TextView page = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(page.getText().toString().contains("pages/Stud/document"));
        // lastArgs holds the arguments of the latest opening, and each opening replaces it.
        assertEquals(USER, DCUniMPSDK.lastArgs.getString("api_uid"));
        // the user info not cached again yet (as after a restart): the page opens with an empty user type
        ApiModelUserInfo.Cache.clear();
        MyApplication.openUni(GlobalConfig.kUniBabyAppId, "pages/Order/EntityOrder");
        assertEquals("", DCUniMPSDK.lastArgs.getString("api_user_type"));
        // the unused openings start without error
        assertFalse(Robolectric.buildActivity(GrowthAlbumActivity.class).setup().get().isFinishing());
        Activity host = Robolectric.buildActivity(ToolEmptyActivity.class).setup().get();
        // WebappModeListener is not public, so it is loaded by name. Its five-argument constructor
        // takes the host activity, a container, the app path, the school id and the user id.
        Class<?> cls = Class.forName("com.nordemex.baby.area.Tool.WebappModeListener");
        Constructor<?> ctor = cls.getDeclaredConstructor(Activity.class, ViewGroup.class, String.class, String.class, String.class);
        ctor.setAccessible(true);
        Object listener = ctor.newInstance(host, new FrameLayout(host), "apps/school", "101", USER);
        ((ICore.ICoreStatusListener) listener).onCoreReady(null);
        ((ICore.ICoreStatusListener) listener).onCoreInitEnd(null);
        // After both core callbacks the listener is expected to hand SDK a JSON string of the
        // school and user id, for example {"school_id":"101","user_id":"teacher1"} in the teacher
        // build.
        assertEquals("{\"school_id\":\"101\",\"user_id\":\"" + USER + "\"}", SDK.lastArgs);
    }

    /**
     * Builds a real socket pair without a server thread. Port 0 picks a free port, the client
     * connects, and accept returns the server side. The request is written before handle runs, and
     * the socket buffer keeps it until then. readAllBytes returns only at end of stream, so the
     * response is complete only once handle has closed its side.
     */
    static String get(RequestHandler h, String route) throws Exception {
        try (ServerSocket ss = new ServerSocket(0); Socket client = new Socket("127.0.0.1", ss.getLocalPort());
             Socket accepted = ss.accept()) {
            client.getOutputStream().write(("GET /" + route + " HTTP/1.1\r\nHost: x\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            h.handle(accepted);
            return new String(client.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void debugServerAnswersEveryRoute() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A database with one table and one row gives the schema and data routes something to
        // list.
        SQLiteDatabase db = app.openOrCreateDatabase("debug.db", Context.MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE kid (name TEXT)");
        db.execSQL("INSERT INTO kid (name) VALUES (?)", new Object[]{"Ming"});
        db.close();
        // The tree is box/a.txt, box/sub and box/box2/b.txt. The last of these sits under a folder
        // whose name starts like the root's id.
        File root = new File(app.getFilesDir(), "box");
        new File(root, "sub").mkdirs();
        new File(root, "box2").mkdirs();
        Files.write(new File(root, "box2/b.txt").toPath(), "b".getBytes());
        Files.write(new File(root, "a.txt").toPath(), "abc".getBytes());
        RequestHandler h = new RequestHandler(app);
        HashMap<String, File> folders = new HashMap<>();
        folders.put("box", root);
        // The custom folder id "box" becomes the prefix of every file id that getFiles returns,
        // such as box/a.txt.
        h.setCustomFolders(folders);
        // The empty route is the index page.
        String index = get(h, "");
        assertTrue(index.startsWith("HTTP/1.0 200 OK") && index.contains("<title>Debug</title>"));
        // An unknown page and downloadDb without a database name are both answered with status
        // 500.
        assertTrue(get(h, "nothing.html").startsWith("HTTP/1.0 500"));
        assertTrue(get(h, "downloadDb").startsWith("HTTP/1.0 500"));
        String schema = get(h, "getDbSchema.json");
        // The response is passed as the assertion message so a failure shows what came back.
        assertTrue(schema, schema.contains("\"name\":\"debug.db\"") && schema.contains("\"kid\""));
        String tableSchema = get(h, "getTableSchema.json?dbName=debug.db&tableName=kid");
        assertTrue(tableSchema.contains("Content-Type: application/json") && tableSchema.contains("\"name\":\"name\""));
        assertTrue(get(h, "getTableData.json?dbName=debug.db&tableName=kid").contains("{\"rows\":[{\"name\":\"Ming\"}]}"));
        assertTrue(get(h, "getFiles.json").contains("\"id\":\"box\""));
        String files = get(h, "getFiles.json?id=box");
        assertTrue(files, files.contains("\"id\":\"box/a.txt\"") && files.contains("\"id\":\"box/sub\""));
        assertTrue(get(h, "getFiles.json?id=box/box2").contains("\"id\":\"box/box2/b.txt\"")); // a folder named like the root
        assertTrue(get(h, "getFiles.json?id=box/../..").endsWith("\n[]")); // outside the root: refused
        assertTrue(get(h, "getDeviceInfo.json").contains("\"api\":\"Build.MODEL\""));
    }

    @Test
    public void crashHandlerWritesLogAndToast() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        // init is expected to replace the JVM-wide default handler. The previous handler is saved
        // and put back in finally, so later tests' uncaught errors are not written as crash logs.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler handler = new CrashHandler(RuntimeEnvironment.getApplication());
        handler.setCrashFolder(dir.getPath());
        handler.init();
        SecurityManager sm = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() { // the handler ends the process: keep the test JVM
            // Every other permission is allowed, so only exit is blocked. When the handler calls
            // System.exit, a SecurityException is thrown instead of stopping the test JVM.
            @Override public void checkPermission(Permission perm) { }
            @Override public void checkExit(int status) { throw new SecurityException("exit"); }
        });
        try {
            // The exception escapes a fresh thread and so reaches the default handler. The join is
            // capped at 20 s in case the handler blocks.
            Thread t = new Thread(() -> { throw new IllegalStateException("boom"); });
            t.start();
            t.join(20000);
        } finally {
            System.setSecurityManager(sm);
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        // Exactly one log is expected in the Crash subfolder. Its name must be eight digits, six
        // digits and a number, joined by dashes, followed by .log, and its text must include the
        // exception message.
        File[] logs = new File(dir, "Crash").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("\\d{8}-\\d{6}-\\d+\\.log"));
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("boom"));
        // The toast can appear after the thread ends, so it is polled for rather than read at
        // once.
        waitForToast("很抱歉，程序出现异常，即将退出");
    }

    /**
     * Exposes the protected clearExpiredFile of a disk cache with a 1000-byte limit.
     */
    static class TrimCache extends ZFDiskCache {
        TrimCache(File dir) { super(dir, 1000); }
        void trim() { clearExpiredFile(); }
    }

    /**
     * A database config whose create and update scripts are resources under sql/. The update file
     * name is built from the version, so version 2 reads sql/update_2.sql.
     */
    static class Script implements ZFSQLiteConfiguration {
        final int version;
        Script(int version) { this.version = version; }
        public String getName() { return "core.db"; }
        public int getVersion() { return version; }
        public SQLiteDatabase.CursorFactory getCursorFactory() { return null; }
        public String getCreateDbFile() { return "sql/create.sql"; }
        public String getUpdateDbFile(int v) { return "sql/update_" + v + ".sql"; }
    }

    @Test
    public void coreCachesSqliteAndHttp() throws Exception {
        ZFMemoryCache<String, View> mem = new ZFMemoryCache<>();
        View v = new View(RuntimeEnvironment.getApplication());
        mem.put("h1", v);
        assertEquals(v, mem.get("h1"));
        // remove returns the value it removed, and a later get finds nothing.
        assertEquals(v, mem.remove("h1"));
        assertNull(mem.get("h1"));

        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "disk");
        dir.mkdirs();
        TrimCache disk = new TrimCache(dir);
        for (int i = 0; i < 2; i++) disk.save("f" + i, new ByteArrayInputStream(new byte[300]));
        disk.trim(); // 600 bytes: under 80 % of the limit, nothing goes
        assertEquals(2, dir.list().length);
        for (int i = 2; i < 4; i++) disk.save("f" + i, new ByteArrayInputStream(new byte[300]));
        // The modification times are set 1,000,000 ms apart, with f0 the oldest. This fixes the
        // age order that trim uses, whatever the real write times were.
        for (int i = 0; i < 4; i++) new File(dir, "f" + i).setLastModified(1000000L * (i + 1));
        // get returns the stored file, whose length is the 300 bytes written.
        assertEquals(300, disk.get("f3").length());
        disk.trim(); // 1200 bytes: the older half goes
        assertFalse(new File(dir, "f0").exists() || new File(dir, "f1").exists());
        assertTrue(new File(dir, "f2").exists() && new File(dir, "f3").exists());

        // Version 1 runs create.sql, which must leave a note row with the text hello.
        ZFHelperSQLite.Init(RuntimeEnvironment.getApplication(), new Script(1));
        assertEquals("hello", ZFHelperSQLite.queryStringSql("SELECT text FROM note"));
        // Reinitialising at version 2 runs update_2.sql. It must add a third column named time,
        // and user_version then reads 2.
        ZFHelperSQLite.Init(RuntimeEnvironment.getApplication(), new Script(2));
        List<Map<String, String>> cols = ZFHelperSQLite.queryListMapSql("PRAGMA table_info(note)");
        assertEquals("time", cols.get(2).get("name"));
        assertEquals("2", ZFHelperSQLite.queryStringSql("PRAGMA user_version"));
        // A config that points at a missing create script must fail when the database is opened,
        // rather than leave a database with no tables.
        ZFSQLiteManager missing = new ZFSQLiteManager(RuntimeEnvironment.getApplication(), new Script(1) {
            public String getName() { return "missing.db"; }
            public String getCreateDbFile() { return "sql/none.sql"; }
        });
        assertThrows(RuntimeException.class, missing::getWritableDatabase); // no schema-less database

        String host = "http://127.0.0.1:" + server.port() + "/";
        Map<String, Object> q = new HashMap<>();
        q.put("uid", USER);
        q.put("pswd", "123456");
        // The regex keeps only the content field of the GetToken reply. That token and the uid
        // then go into the headers of the upload-token manager.
        String token = call(m -> new AFHTTPSessionManager(host + "V4/api/User/GetToken").GET(q, m)).replaceAll(".*\"content\":\"(\\w+)\".*", "$1");
        AFHTTPSessionManager qiniu = new AFHTTPSessionManager(host + "V4/api/User/GetQiniuToken");
        qiniu.getHeader().put("api_uid", USER);
        qiniu.getHeader().put("api_utoken", token);
        // The upload token is the first string in the returned array.
        String upToken = call(m -> qiniu.GET(Map.<String, Object>of("files", "af.txt"), m)).replaceAll(".*\\[\"([^\"]+)\"].*", "$1");
        // The file name has a space, an ampersand and an equals sign. The text after the last
        // colon in the array item is URL-safe Base64, and decoding it must give the name
        // unchanged, which shows the query was encoded and decoded intact.
        String spaced = call(m -> qiniu.GET(Map.<String, Object>of("files", "班级 a&b=1.txt"), m)).replaceAll(".*:([^:\"]+)\"].*", "$1");
        assertTrue(new String(Base64.getUrlDecoder().decode(spaced), StandardCharsets.UTF_8).contains("nursery:班级 a&b=1.txt"));
        AFURLSessionConfiguration plain = AFURLSessionConfiguration.getDefaultSessionConfiguration();
        // With no serialization the upload reply is handed back as raw text.
        plain.setSerializationType(AFSerializationType.NONE);
        Map<String, Object> form = new HashMap<>(Map.of("token", upToken, "key", "af.txt"));
        Map<String, InputStream> file = new HashMap<>(Map.of("file", new ByteArrayInputStream("af upload".getBytes())));
        // The cast picks the multipart POST overload, which sends the form fields and the file
        // stream to the server root. The stored file is then fetched back by its key.
        assertTrue(call(m -> new AFHTTPSessionManager(host, plain).POST(form, file, (AFMultipartCallBack) m)).contains("\"key\":\"af.txt\""));
        assertEquals("af upload", call(m -> new AFHTTPSessionManager(host + "af.txt").GET(null, m)));
        // The thread pools alive before three more requests must match those alive after, so no
        // manager started an executor of its own.
        Set<String> pools = pools();
        for (int i = 0; i < 3; i++) call(m -> new AFHTTPSessionManager(host + "af.txt").GET(null, m));
        assertEquals(pools, pools()); // every manager runs on the one shared pool
        TimeZone zone = TimeZone.getDefault();
        // The zone is forced to one far from UTC. A parsed Date header within 60 s of now shows
        // the zone was handled, and Locale.US keeps the English month and day names readable.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        try {
            Date date = new AFHTTPSessionManager(host + "af.txt").GET(null).getResponseDate(Locale.US);
            assertTrue(date + "", Math.abs(date.getTime() - System.currentTimeMillis()) < 60000);
        } finally {
            TimeZone.setDefault(zone);
        }
        // A request with a bad sign must be refused by the server with success false and its error
        // text.
        Map<String, String> body = Map.of("tel", "13800000001", "tag", "0", "sign", "bad");
        String post = call(m -> new AFHTTPSessionManager(host + "V4/api/User/ChangeForgetPassword").POST(body, Map.class, m));
        assertTrue(post, post.contains("\"success\":false") && post.contains("签名错误"));
    }

    /**
     * Collects the names of live threads that follow the default Executors naming,
     * pool-N-thread-M, cut down to pool-N so that thread churn inside one pool does not count.
     */
    static Set<String> pools() {
        return Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                .filter(n -> n.matches("pool-\\d+-thread-\\d+")).map(n -> n.replaceAll("-thread-\\d+", "")).collect(Collectors.toSet());
    }

    @Test
    public void frameworkViewsDrawAndRecycle() throws Exception {
        Activity a = Robolectric.buildActivity(ToolEmptyActivity.class).setup().get();
        Canvas canvas = new Canvas(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888));
        ZFNotificationButton badge = new ZFNotificationButton(a);
        badge.setBadgeNumber(3);
        badge.layout(0, 0, 200, 80);
        Field compat = Canvas.class.getDeclaredField("sCompatibilityVersion");
        compat.setAccessible(true);
        int was = compat.getInt(null);
        // The static field holds the target SDK that Canvas checks against. It is restored in
        // finally so other tests keep the Robolectric default.
        compat.setInt(null, a.getApplicationInfo().targetSdkVersion); // as a device sets it for the manifest's 28
        try {
            badge.draw(canvas); // from 28 on a clip may only shrink
        } finally {
            compat.setInt(null, was);
        }

        AdapterSectionModel plain = new AdapterSectionModel();
        plain.setSectionHeadLayoutID(0); // no head layout: a plain band
        AdapterCellModel text = new AdapterCellModel();
        text.setCellLayoutID(android.R.layout.simple_list_item_1);
        plain.getChilds().add(text);
        // One section holding one text cell, rendered with sections switched on.
        RecyclerAdapterGeneric<AdapterSectionModel> sections = new RecyclerAdapterGeneric<>(a, List.of(plain));
        sections.setHasSection(true);
        DefaultSectionDecoration decoration = new DefaultSectionDecoration(a);
        decoration.setHeadHeight(16);
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        list.addItemDecoration(decoration);
        list.setAdapter(sections);
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 600);
        list.draw(canvas);
        // The decoration's 16-pixel head height pushes the first row down to top 16.
        assertEquals(16, list.getChildAt(0).getTop());

        AdapterCellModel band = new AdapterCellModel();
        band.setCellLayoutID(R.layout.layout_section_head);
        AdapterGeneric<AdapterCellModel> rows = new AdapterGeneric<>(a, List.of(text, band));
        ListView lv = new ListView(a);
        View first = rows.getView(0, null, lv);
        assertFalse(rows.getView(1, first, lv) instanceof TextView); // a scrapped row of another layout is not rebound
        // A scrapped view of the same layout is handed back for reuse.
        assertEquals(first, rows.getView(0, first, lv));

        Field share = ZFPreviewBuilder.class.getDeclaredField("shareInstance");
        share.setAccessible(true);
        share.set(null, null); // the preview recreated in a new process
        // With no builder instance left, the preview activity is expected to finish at once.
        assertTrue(Robolectric.buildActivity(ZFPreviewBuilder.SimpleActivity.class).setup().get().isFinishing());
    }

    /**
     * Lets a lambda throw checked exceptions while it receives the callback to pass on.
     */
    interface Call { void run(Multipart m) throws Exception; }

    /**
     * Supplies a no-op progress so anonymous callbacks implement only failure and success.
     */
    static abstract class Multipart implements AFMultipartCallBack {
        public void progress(int index, int totalFile, float currentFileByte) { }
    }

    /** Runs one asynchronous AF call and returns the response text it hands back. */
    static String call(Call c) throws Exception {
        // A one-slot array, because an anonymous class can only capture effectively final locals.
        // A failure is stored as text beginning "failure ", so it surfaces in the caller's content
        // assertion instead of leaving the wait hanging.
        String[] out = new String[1];
        c.run(new Multipart() {
            public void failure(Exception err) { out[0] = "failure " + err; }
            public void success(AFURLResponseSession r) { out[0] = r.getContent(); }
        });
        waitFor(() -> out[0] != null);
        return out[0];
    }
}
