/*
 * Drives the Personal settings screen and the password, phone and card screens it opens, under
 * Robolectric against the local test server. Each test checks both what the screens show and what
 * the server then stores. A test logs in as the edition's seed account, opens a screen through the
 * Personal tab or a direct start, types into fields, clicks, and waits for toasts or row text.
 * Server state is read back through api, which logs in over HTTP as the given uid, so the checks
 * do not rest on the app's own cache. FAMILY picks which seed account, phone and expected name
 * apply.
 */
package com.nordemex.baby.area.Personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.nordemex.baby.MyApplication;
import com.nordemex.baby.R;
import com.nordemex.baby.area.LoginActivity;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.library.api.model.ApiModelUserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

/** Jobs 55–59: settings, password, phone, pick-up card, cache. */
public class PersonAccountTest extends PersonalBase {
    /**
     * The seed phone on record for UID in each edition. The screens mask it as the first three
     * digits, four stars and the last four, so 13800000001 shows as 138****0001.
     */
    static final String PHONE = FAMILY ? "13800000001" : "13900000001";

    /**
     * Clears the started-activity record after login, so the activity next() finds is the one the
     * menu_3 click starts and not one queued by the login.
     */
    private PersonSettingActivity settings() {
        MainActivity main = login(UID, "123456");
        clearStarted();
        personal(main).getFragmemtView().findViewById(R.id.menu_3).performClick();
        return next(main, PersonSettingActivity.class);
    }

    /**
     * Reads the right-hand label of the settings row containing title. A missing row ends in a
     * NullPointerException, because row returns null.
     */
    private static String remk(PersonSettingActivity s, String title) {
        return ((TextView) row(s.mListView, title).findViewById(R.id.lbl_remk)).getText().toString();
    }

    /**
     * Fetches one field of the user record from the server, not from the app's cache.
     */
    private static String user(String field) throws Exception {
        return api(UID, "User/GetUserInfo?", null).getAsJsonObject("content").get(field).getAsString();
    }

    /**
     * Checks each row as first loaded: a fixed mask for the password, the masked phone, "--" for
     * no card, and a cache size such as 0MB or 200KB. A card bound on the server afterwards shows
     * only after a pull to refresh.
     */
    @Test
    public void settingsRowsAndPullRefresh() throws Exception { // job 55
        PersonSettingActivity s = settings();
        assertEquals(FAMILY ? "王丽" : "张老师", remk(s, "账号信息"));
        assertEquals("********", remk(s, "修改密码"));
        assertEquals(PHONE.substring(0, 3) + "****" + PHONE.substring(7), remk(s, "更改手机号码"));
        assertEquals("--", remk(s, "我的卡号"));
        assertTrue(remk(s, "清除缓存").matches("[0-9.]+[KMGT]?B"));
        api(UID, "User/BindCard", "{\"card_no\":\"0000000777\"}");
        pull(s.mRefresh);
        waitFor(() -> "0000000777".equals(remk(s, "我的卡号")));
    }

    /**
     * A successful change finishes the screen and empties the stored token, which sends the app to
     * login. There the old password is refused and the new one accepted, so the server took the
     * change, not just the screen.
     */
    @Test
    public void changePasswordThenLogInWithIt() throws Exception { // job 56
        PersonSettingActivity s = settings();
        row(s.mListView, "修改密码").performClick();
        PersonChangePswdActivity p = next(s, PersonChangePswdActivity.class);
        type(p, R.id.txt_old, "123456");
        type(p, R.id.txt_new1, "654321");
        type(p, R.id.txt_new2, "654321");
        click(p.getWindow().getDecorView(), R.id.btn_ok);
        waitForToast("修改成功");
        assertTrue(p.isFinishing());
        assertEquals("", MyApplication.getToken());
        LoginActivity login = next(p, LoginActivity.class);
        type(login, R.id.txt_id, UID);
        type(login, R.id.txt_pswd, "123456");
        // Ticks the protocol option as a user does before pressing login.
        login.findViewById(R.id.btn_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("账号或密码错误");
        type(login, R.id.txt_pswd, "654321");
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        next(login, MainActivity.class);
    }

    /**
     * Each case trips one message, in the order the screen checks. The "abc" row gets the
     * same-as-old message, not the six-character minimum, so equality is tested before length. The
     * last row passes every local check and is refused by the server.
     */
    @Test
    public void passwordRules() { // job 56 checks, in their order, and the server's old-password check
        login(UID, "123456");
        // Started directly with an empty Intent; the screen only needs the logged-in session.
        PersonChangePswdActivity p = start(PersonChangePswdActivity.class, new Intent());
        String[][] cases = {
                {"", "654321", "654321", "请输入原密码"}, {"123456", "", "654321", "请输入新密码"},
                {"123456", "654321", "", "请输入确认密码"}, {"123456", "654321", "654322", "两次密码不一致，请重新输入"},
                {"abc", "abc", "abc", "新密码与旧密码一致，无需修改"}, {"123456", "abcde", "abcde", "新密码不可以少于6位"},
                {"111111", "654321", "654321", "原密码错误"}};
        // All three fields are retyped each round, so no value carries over from the case before.
        for (String[] c : cases) {
            type(p, R.id.txt_old, c[0]);
            type(p, R.id.txt_new1, c[1]);
            type(p, R.id.txt_new2, c[2]);
            click(p.getWindow().getDecorView(), R.id.btn_ok);
            waitForToast(c[3]);
        }
        assertFalse(p.isFinishing());
    }

    /**
     * First verifies the old phone with a code of type "0", then binds a new phone with a code of
     * type "1".
     */
    @Test
    public void changePhoneWithOldAndNewCodes() throws Exception { // job 57, a phone on record
        PersonSettingActivity s = settings();
        row(s.mListView, "更改手机号码").performClick();
        PersonChangeTelActivity t = next(s, PersonChangeTelActivity.class);
        View root = t.getWindow().getDecorView();
        TextView tel = t.findViewById(R.id.txt_tel), ok = t.findViewById(R.id.btn_ok);
        assertEquals("验证旧手机号", ok.getText().toString());
        assertFalse(tel.isEnabled());
        click(root, R.id.btn_code);
        waitForToast("验证码已发送");
        // Types a code that is sure to differ from the one sent: 111111 when the sent code is
        // 000000, else 000000.
        type(t, R.id.txt_code, "000000".equals(server.lastCode(PHONE, "0")) ? "111111" : "000000");
        click(root, R.id.btn_ok);
        waitForToast("验证码错误");
        type(t, R.id.txt_code, server.lastCode(PHONE, "0"));
        click(root, R.id.btn_ok);
        // Once the old code is accepted, the button is relabelled and the phone field is enabled
        // and cleared for the new number.
        waitFor(() -> "绑定新手机号".equals(ok.getText().toString()));
        assertTrue(tel.isEnabled());
        assertEquals("", tel.getText().toString());
        type(t, R.id.txt_tel, PHONE);
        click(root, R.id.btn_code);
        // Read at once without waiting, because the same-number check happens on the screen before
        // any request.
        assertEquals("新旧手机号一致，无需修改", lastToast());
        type(t, R.id.txt_tel, "13700000001");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // the old step's countdown ends
        click(root, R.id.btn_code);
        waitFor(() -> server.lastCode("13700000001", "1") != null);
        type(t, R.id.txt_code, server.lastCode("13700000001", "1"));
        click(root, R.id.btn_ok);
        waitForToast("修改成功");
        assertTrue(t.isFinishing());
        assertEquals("13700000001", user("user_phone"));
        // Hands the change screen's result to the settings screen, which then reloads the row and
        // shows the new number masked.
        shadowOf(s).receiveResult(t.getIntent(), shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
        waitFor(() -> "137****0001".equals(remk(s, "更改手机号码")));
    }

    /**
     * An account with no phone opens straight on the bind step. Its local checks fire in order:
     * empty phone, malformed phone, missing code.
     */
    @Test
    public void bindPhoneWhenNone() throws Exception { // job 57, no phone on record
        String uid = FAMILY ? "parent2" : "teacher2";
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txt_id, uid);
        type(login, R.id.txt_pswd, "123456");
        login.findViewById(R.id.btn_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        // Waits until the login has cached this user's info before the change screen is started.
        waitFor(() -> ApiModelUserInfo.Cache.containsKey(uid));
        clearStarted();
        PersonChangeTelActivity.startActivity(login); // as the settings row does
        PersonChangeTelActivity t = next(login, PersonChangeTelActivity.class);
        View root = t.getWindow().getDecorView();
        assertEquals("绑定新手机号", ((TextView) t.findViewById(R.id.btn_ok)).getText().toString());
        click(root, R.id.btn_code);
        assertEquals("请输入新手机号", lastToast());
        type(t, R.id.txt_tel, "12345");
        click(root, R.id.btn_code);
        assertEquals("手机号错误", lastToast());
        type(t, R.id.txt_tel, "13700000002");
        click(root, R.id.btn_ok);
        assertEquals("请输入验证码", lastToast());
        click(root, R.id.btn_code);
        waitForToast("验证码已发送");
        type(t, R.id.txt_code, server.lastCode("13700000002", "1"));
        click(root, R.id.btn_ok);
        waitForToast("绑定成功");
        assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
        assertEquals("13700000002", api(uid, "User/GetUserInfo?", null).getAsJsonObject("content").get("user_phone").getAsString());
    }

    /**
     * Nine characters get the ten-character message. "A123456789" is accepted, so only the length
     * is enforced, not digits only.
     */
    @Test
    public void bindPickUpCard() throws Exception { // job 58
        PersonSettingActivity s = settings();
        row(s.mListView, "我的卡号").performClick();
        // Runs the pending fragment transaction so the card dialog exists before getLatestDialog
        // is read.
        s.getFragmentManager().executePendingTransactions();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((TextView) d.findViewById(R.id.txt_card)).setText("123456789");
        d.findViewById(R.id.btn_yes).performClick();
        assertEquals("请输入10位卡号", lastToast());
        ((TextView) d.findViewById(R.id.txt_card)).setText("A123456789");
        d.findViewById(R.id.btn_yes).performClick();
        waitForToast("绑定成功");
        assertFalse(d.isShowing());
        assertEquals("A123456789", user("card_no"));
        waitFor(() -> "A123456789".equals(remk(s, "我的卡号")));
    }

    /**
     * A 200 KB file in the cache directory keeps the shown size from starting with 0. After the
     * click the row reads 0MB and the file is gone with no wait, so the clearing finishes within
     * the click.
     */
    @Test
    public void clearCache() throws Exception { // job 59
        File junk = new File(MyApplication.getAppCachePath(), "junk.bin");
        Files.write(junk.toPath(), new byte[200 * 1024]);
        PersonSettingActivity s = settings();
        assertFalse(remk(s, "清除缓存").startsWith("0"));
        row(s.mListView, "清除缓存").performClick();
        assertEquals("0MB", remk(s, "清除缓存"));
        assertFalse(junk.exists());
    }
}
