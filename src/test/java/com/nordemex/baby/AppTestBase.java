package com.nordemex.baby;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.TextView;

import com.nordemex.baby.area.LoginActivity;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.library.api.model.ApiModelBillMstr;
import com.nordemex.baby.library.api.model.ApiModelFoodMstr;
import com.nordemex.baby.library.api.model.ApiModelSchoolMstr;
import com.nordemex.baby.library.api.model.ApiModelStudMstr;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;
import com.nordemex.baby.library.core.UIUtils;
import com.nordemex.baby.library.ui.BaseApplication;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app under Robolectric against stubs/server: the server starts on a free port before the
 * app, and baby.host points the app at it. Each test starts from the seed state and a logged-out app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StubServer server;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        System.setProperty("baby.host", "http://127.0.0.1:" + server.port());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void resetState() throws Exception {
        // a fresh server from the seed for each test; the app reads baby.host at each call
        server.stop();
        startServer();
        setStatic(BaseApplication.class, "_uid", null);
        setStatic(BaseApplication.class, "_token", null);
        setStatic(LoginActivity.class, "is_quit", false);
        setStatic(UIUtils.class, "installService", null);
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear(); // roots of the previous test's folders
        ((Map<?, ?>) getStatic(GlobalConfig.class, "cacheExpired")).clear();
        ApiModelUserInfo.Cache.clear();
        ApiModelStudMstr.Cache.clear();
        ApiModelSchoolMstr.Cache.clear();
        ApiModelTimelineMstr.Cache.clear();
        ApiModelFoodMstr.Cache.clear();
        ApiModelBillMstr.Cache.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
                Manifest.permission.SEND_SMS, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Lets this test's calls finish inside it: waits until no OkHttp call is running (OkHttp names a
     * running call's thread after its URL; a pool thread not yet renamed is still runnable) and the
     * main looper has run their answers.
     */
    @After
    public void finishCalls() {
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("OkHttp http")
                || t.getName().equals("OkHttp Dispatcher") && t.getState() == Thread.State.RUNNABLE)
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    /** Runs the main looper until cond holds (OkHttp answers on its own threads), or fails after 15 s. */
    protected static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitFor(() -> text.equals(lastToast()));
    }

    /** Starts the activity that the given one started last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName()))
            fail("expected " + expected.getSimpleName() + " to start, got " + intent);
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Logs in through the login screen as a user does and returns the main screen. */
    protected static MainActivity login(String uid, String pswd) {
        MyApplication.getInstance().setToken("", false); // else an earlier login's session logs in by itself
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txt_id, uid);
        type(login, R.id.txt_pswd, pswd);
        login.findViewById(R.id.btn_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        return next(login, MainActivity.class);
    }

    /** Lays the activity out on a 720×1280 screen, so its lists hold their rows. */
    protected static void layoutScreen(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Object getStatic(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    protected static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
