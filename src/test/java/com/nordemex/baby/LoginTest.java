/*
 * Drives real screens under Robolectric through the base class helpers. Each test types into
 * fields, clicks, then waits for a toast, a finishing screen or a started intent. It then checks
 * the server's side directly through api(). FAMILY picks the accounts from the build's Platform
 * value, and server.lastCode supplies the verification codes the stub server issued, so no message
 * has to be received. The tests rely on the seed data that the base class restores before each
 * test.
 */
package com.nordemex.baby;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.nordemex.baby.area.ForgetChangePswActivity;
import com.nordemex.baby.area.ForgetPswActivity;
import com.nordemex.baby.area.LoginActivity;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.area.Message.MessageHomeFragment;
import com.nordemex.baby.area.Personal.PersonAboutActivity;
import com.nordemex.baby.library.api.model.ApiModelSchoolMstr;
import com.nordemex.baby.library.api.model.ApiModelTimelineMstr;
import com.nordemex.baby.library.ui.WebActivity;
import com.nordemex.baby.service.SyncService;
import com.nordemex.core.utils.ZFPreferencesUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import io.dcloud.feature.sdk.DCUniMPSDK;

/** Jobs 1-10: application start, splash failure, login, auto-login, bind phone, terms, forgot password, update, main. */
public class LoginTest extends AppTestBase {
    /**
     * Platform comes from the generated BuildConfig; the school build sets 2, so FAMILY is false
     * there and the teacher accounts and phone are used.
     */
    static final boolean FAMILY = BuildConfig.Platform == 1;
    /**
     * TEL is the phone bound to USER. The forgot-password test succeeds with it and is refused
     * with any other number.
     */
    static final String USER = FAMILY ? "parent1" : "teacher1", TEL = FAMILY ? "13800000001" : "13900000001";
    /**
     * NO_PHONE is an account that gets the bind-phone dialog after login. OTHER belongs to the
     * other role, which this build's login refuses.
     */
    static final String NO_PHONE = FAMILY ? "parent2" : "teacher2", OTHER = FAMILY ? "teacher1" : "parent1";

    /**
     * Queries the stub server over plain HTTP, bypassing the app, to see what it stored. The
     * response body is returned as UTF-8 text.
     */
    static String api(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/V4/api/" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Fills a fresh login screen without pressing login; agree ticks the terms box, and leaving it
     * unticked is how the rules test triggers the terms toast.
     */
    static LoginActivity loginScreen(String uid, String pswd, boolean agree) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txt_id, uid);
        type(login, R.id.txt_pswd, pswd);
        if (agree) click(login.getWindow().getDecorView(), R.id.btn_protocol);
        return login;
    }

    @Test
    public void applicationStartSetsHeadersStartsSyncAndUpdatesUniPackages() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        assertEquals(FAMILY ? "BabyFamily" : "BabySchool", MyApplication.getAppName());
        assertEquals("1.4.3", MyApplication.getAppVersion());
        assertTrue(MyApplication.getOsVersion().startsWith("Android "));
        // Reads the first service the application started, which must be the sync service.
        assertEquals(SyncService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // the uni host's callback asks User/GetAppVersion for AppMedia and UniBaby and releases the served wgt packages
        waitFor(() -> DCUniMPSDK.getInstance().getAppVersionInfo(GlobalConfig.kUniBabyAppId) != null
                && DCUniMPSDK.getInstance().getAppVersionInfo(GlobalConfig.kUniMPAppId) != null);
        // The stub serves this version name for the package, so it shows that the version info
        // came from the server.
        assertEquals("1.0.0", DCUniMPSDK.getInstance().getAppVersionInfo(GlobalConfig.kUniBabyAppId).getString("name"));
        // The released package file must exist in the external cache under the app id's name.
        assertTrue(new File(app.getExternalCacheDir(), GlobalConfig.kUniMPAppId + ".wgt").isFile());
    }

    @Test
    public void splashFailureShowsToastAndWaitsForClose() throws Exception {
        int closed;
        // Binding a socket to port 0 and closing it at once leaves a port with nothing listening,
        // so the splash's request is refused.
        try (ServerSocket s = new ServerSocket(0)) { closed = s.getLocalPort(); }
        System.setProperty("baby.host", "http://127.0.0.1:" + closed);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitForToast("无法连接到服务器");
        // Advancing the main looper's clock by 3 s shows that the splash does not move on by
        // itself after a failure.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // After the failure, only the close button leads to the login screen.
        click(splash.getWindow().getDecorView(), R.id.splash_btn_close);
        next(splash, LoginActivity.class);
    }

    @Test
    public void splashClosedDuringTheImageOpensLoginOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waiting for the image makes the close button race the image's timer.
        waitFor(() -> ((android.widget.ImageView) splash.findViewById(R.id.splash_img)).getDrawable() != null);
        click(splash.getWindow().getDecorView(), R.id.splash_btn_close);
        next(splash, LoginActivity.class);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS); // the image's 2 s timer
        // Checking the application's started activities as well catches a second login screen
        // launched when the timer fires after close.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void loginWithRememberStoresUidAndToken() {
        LoginActivity login = loginScreen(USER, "123456", true);
        // With remember ticked, both the uid and the issued token are written to preferences.
        click(login.getWindow().getDecorView(), R.id.btn_rember);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        assertEquals(USER, ZFPreferencesUtils.getString(login, "uid", null));
        assertEquals(MyApplication.getToken(), ZFPreferencesUtils.getString(login, "token", null));
        // The stub issues 32-character tokens.
        assertEquals(32, MyApplication.getToken().length());
    }

    @Test
    public void autoLoginWithRememberedTokenButNotAfterLogout() throws Exception {
        login(USER, "123456"); // remember off: the stored token is ""
        setStatic(com.nordemex.baby.library.ui.BaseApplication.class, "_token", null); // a new start reads prefs
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // One second gives any auto-login time to run; with an empty stored token none happens,
        // yet the uid field is still filled in.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(login.isFinishing());
        assertEquals(USER, ((TextView) login.findViewById(R.id.txt_id)).getText().toString());
        type(login, R.id.txt_pswd, "123456");
        // Remember is on this time, so a real token is stored for the next start.
        click(login.getWindow().getDecorView(), R.id.btn_rember);
        click(login.getWindow().getDecorView(), R.id.btn_protocol);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
        // Clearing the static token again makes the next login screen read the stored token, as a
        // fresh start would.
        setStatic(com.nordemex.baby.library.ui.BaseApplication.class, "_token", null);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A remembered session shows a masked placeholder in the password field, then logs in
        // without input.
        assertEquals("********", ((TextView) again.findViewById(R.id.txt_pswd)).getText().toString());
        waitFor(again::isFinishing);
        MainActivity main = next(again, MainActivity.class);
        // Passing true marks a logout. The next login screen keeps the masked field but must not
        // log in by itself.
        LoginActivity.startActivity(main, true); // logout
        LoginActivity quit = next(main, LoginActivity.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("********", ((TextView) quit.findViewById(R.id.txt_pswd)).getText().toString());
        assertFalse(quit.isFinishing());
    }

    @Test
    public void bindPhoneAfterLoginThenMain() throws Exception {
        LoginActivity login = loginScreen(NO_PHONE, "123456", true);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        // The bind dialog is a dialog fragment tagged bindTel, added only after the login
        // succeeds.
        waitFor(() -> login.getFragmentManager().findFragmentByTag("bindTel") != null);
        Dialog d = ((DialogFragment) login.getFragmentManager().findFragmentByTag("bindTel")).getDialog();
        String tel = "13700000077";
        ((TextView) d.findViewById(R.id.txt_tel)).setText("1370000007"); // ten digits
        click(d.getWindow().getDecorView(), R.id.btn_code);
        // The ten-digit number is refused locally, so the toast is already there and no waiting is
        // needed.
        assertEquals("手机号错误", lastToast());
        ((TextView) d.findViewById(R.id.txt_tel)).setText(tel);
        click(d.getWindow().getDecorView(), R.id.btn_code);
        waitForToast("验证码已发送");
        // The code button stays disabled during the countdown; one second after it starts from 60,
        // it reads 59.
        assertFalse(d.findViewById(R.id.btn_code).isEnabled());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("59秒", ((TextView) d.findViewById(R.id.btn_code)).getText().toString());
        ((TextView) d.findViewById(R.id.txt_code)).setText(server.lastCode(tel, "1"));
        // This code was fetched with kind "1"; the forgot-password code uses "0".
        click(d.getWindow().getDecorView(), R.id.btn_yes);
        waitFor(login::isFinishing);
        assertEquals("绑定成功", lastToast());
        next(login, MainActivity.class);
        // The server must now hold the new number for the account.
        assertTrue(api("User/GetUserInfoForgetPws?uid=" + NO_PHONE).contains("\"user_phone\":\"" + tel + "\""));
    }

    @Test
    public void termsPageOpensFromAsset() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.txt_protocol);
        WebActivity web = next(login, WebActivity.class);
        // The page loads from an asset URL. The asset is then read directly to show that the file
        // exists and holds its title text.
        assertEquals("file:///android_asset/用户协议.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.web_main)).getLastLoadedUrl());
        try (InputStream in = web.getAssets().open("用户协议.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }
    }

    @Test
    public void forgotPasswordVerifiesPhoneAndSetsNewPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.getWindow().getDecorView(), R.id.btn_forget);
        ForgetPswActivity forget = next(login, ForgetPswActivity.class);
        type(forget, R.id.txt_uid, USER);
        type(forget, R.id.txt_tel, "13811112222");
        click(forget.getWindow().getDecorView(), R.id.btn_code);
        // The server refuses a phone that does not match the account, so the toast comes back
        // asynchronously.
        waitForToast("账号与绑定的手机号不符");
        type(forget, R.id.txt_tel, TEL);
        click(forget.getWindow().getDecorView(), R.id.btn_code);
        waitForToast("验证码已发送");
        type(forget, R.id.txt_code, server.lastCode(TEL, "0"));
        click(forget.getWindow().getDecorView(), R.id.btn_ok);
        // A correct code starts the change-password screen once the server confirms it.
        waitFor(() -> shadowOf(forget).peekNextStartedActivity() != null);
        ForgetChangePswActivity change = next(forget, ForgetChangePswActivity.class);
        type(change, R.id.txt_new1, "654321");
        type(change, R.id.txt_new2, "654320");
        click(change.getWindow().getDecorView(), R.id.btn_ok);
        // Mismatched entries are refused locally, before any request.
        assertEquals("两次密码不一致，请重新输入", lastToast());
        type(change, R.id.txt_new2, "654321");
        click(change.getWindow().getDecorView(), R.id.btn_ok);
        waitFor(change::isFinishing);
        assertEquals("修改成功", lastToast());
        next(change, LoginActivity.class);
        // The stub's token call now refuses the old password, and the closing login proves the new
        // one works.
        assertTrue(api("User/GetToken?uid=" + USER + "&pswd=123456").contains("账号或密码错误"));
        login(USER, "654321");
    }

    @Test
    public void updateCheckOffersNewerBuildAndDownloadsApk() throws Exception {
        // The download needs mounted external storage to write app.apk into the external cache.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = login(USER, "123456");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the automatic check: release build 39 is not newer
        PersonAboutActivity.startActivity(main);
        PersonAboutActivity about = next(main, PersonAboutActivity.class);
        click(about.getWindow().getDecorView(), R.id.item_update);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The manual check shows the stub's newer build in the dialog message.
        assertEquals("检查到新版本1.4.4(40)", shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] install = new Intent[1];
        // A single-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        waitFor(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        File apk = new File(about.getExternalCacheDir(), "app.apk");
        // The stub serves placeholder content; this prefix shows the saved file holds the server's
        // bytes.
        assertTrue(new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8).startsWith("stub file /files/app.apk"));
        // With the served build set to code 39, the same as the installed code, the next manual
        // check finds nothing newer.
        server.setBuild(MyApplication.getAppName(), "preview", 39);
        click(about.getWindow().getDecorView(), R.id.item_update);
        waitForToast("已经是最新版本");
    }

    @Test
    public void mainScreenLoadsEditionDataAndSwitchesTabs() {
        MainActivity main = login(USER, "123456");
        // Edition data differs: the family build waits for the student id, the school build for
        // school 101 in the cache.
        if (FAMILY) waitFor(() -> "1001".equals(MyApplication.getStudId()));
        else waitFor(() -> ApiModelSchoolMstr.Cache.containsKey("101"));
        BottomNavigationView nav = main.findViewById(R.id.nav_bottom);
        int[] ids = {R.id.item_growthalbum, R.id.item_message, R.id.item_tool, R.id.item_personal, R.id.item_timeline};
        String[] tags = {"GrowthAlbum.GrowthAlbumHomeFragment", "Message.MessageHomeFragment", "Tool.ToolHomeFragment",
                "Personal.PersonalHomeFragment", "Timeline.TimelineHomeFragment"};
        for (int i = 0; i < ids.length; i++) {
            nav.setSelectedItemId(ids[i]);
            // A condition that always holds just idles the main looper once, which lets the tab's
            // fragment transaction run.
            waitFor(() -> true);
            // Tab fragments are tagged with their full class names under the area package.
            assertTrue(tags[i], main.getSupportFragmentManager().findFragmentByTag("com.nordemex.baby.area." + tags[i]).isVisible());
        }
        // offline, a tab switch offers the wireless settings
        shadowOf(main.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With no active network, a tab switch shows an alert, and its positive button opens the
        // wireless settings.
        nav.setSelectedItemId(R.id.item_tool);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(main.getApplication()).getNextStartedActivity().getAction());
        // The extra isReceiver "1" makes the main screen open on the message tab.
        MainActivity push = start(MainActivity.class, new Intent(main, MainActivity.class).putExtra("isReceiver", "1"));
        assertEquals(R.id.item_message, ((BottomNavigationView) push.findViewById(R.id.nav_bottom)).getSelectedItemId());
        assertTrue(push.getSupportFragmentManager().findFragmentByTag(MessageHomeFragment.class.getName()).isVisible());
        // recreated (rotation), one tab shows, not the restored one under a new one
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) c.get().findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_personal);
        c.recreate(); // the tab's answers land on the destroyed screen
        // Called mid-test so the old screen's late answers arrive before the checks, and any crash
        // they cause surfaces here.
        finishCalls();
        // Exactly one fragment is visible after recreation, and the selected tab falls back to the
        // timeline tab instead of the restored personal tab.
        assertEquals(1, c.get().getSupportFragmentManager().getFragments().stream().filter(Fragment::isVisible).count());
        assertEquals(R.id.item_timeline, ((BottomNavigationView) c.get().findViewById(R.id.nav_bottom)).getSelectedItemId());
    }

    @Test
    public void mainScreenOpensForParentWithoutChildren() {
        // Only the family build has parent accounts, so in the school build this test does
        // nothing.
        if (!FAMILY) return;
        MainActivity main = login("parent4", "123456");
        finishCalls(); // User/GetStuds answers an empty list
        // An empty child list must not close the main screen.
        assertFalse(main.isFinishing());
    }

    @Test
    public void loginRulesAndEnvelope() throws Exception {
        login(USER, "123456");
        waitFor(() -> { // the feed loads after the refresh animation; dates come back as the server sent them
            // Each round advances the clock by 200 ms so the refresh animation can finish and the
            // feed request can start.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            return ApiModelTimelineMstr.Cache.containsKey("5001");
        });
        assertEquals("2024-05-20 10:00:00", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                .format(ApiModelTimelineMstr.Cache.get("5001").getPublic_time()));
        // Clearing the token first stops the new login screens from logging in with the session
        // just made.
        MyApplication.getInstance().setToken("", false);
        LoginActivity login = loginScreen("", "123456", true);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        // An empty account is refused locally, before any request.
        assertEquals("请输入账号", lastToast());
        login = loginScreen(USER, "123456", false);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        // Without the terms ticked, the login is refused locally.
        assertEquals("请阅读并同意园宝通用户协议", lastToast());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("", MyApplication.getToken()); // neither reached User/GetToken
        login = loginScreen(USER, "wrong1", true);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        // A wrong password is refused by the server, so the toast arrives asynchronously.
        waitForToast("账号或密码错误");
        login = loginScreen(OTHER, "123456", true);
        click(login.getWindow().getDecorView(), R.id.btn_login);
        // An account of the other role gets a role-specific refusal, and the login screen stays
        // open.
        waitForToast(FAMILY ? "当前账号为[教师]账号,登录失败" : "当前账号为[家长]账号,登录失败");
        assertFalse(login.isFinishing());
    }
}
