/*
 * Drives the Message tab end to end against the test server whose base URL is the baby.host system
 * property. messageTab logs in through LoginActivity, opens MainActivity with the intent that
 * login started, selects the message tab and waits for its six notices and counters. It also
 * stores the controller in ctl, which later steps use to pause, resume or destroy the main screen,
 * so every test that uses ctl calls it first. Rows are found by laying the list out tall enough to
 * hold them all. api and get query the server directly with the app's current session to check
 * server-side effects.
 */
package com.nordemex.baby.area.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nordemex.baby.AppTestBase;
import com.nordemex.baby.BuildConfig;
import com.nordemex.baby.MyApplication;
import com.nordemex.baby.MyReceiver;
import com.nordemex.baby.R;
import com.nordemex.baby.area.LoginActivity;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.area.Timeline.TimelineDetlActivity;
import com.nordemex.baby.area.Tool.MyBill.ToolMyBillPayActivity;
import com.nordemex.baby.area.Tool.MyCheck.ToolMyCheckActivity;
import com.nordemex.baby.library.ui.WebActivity;
import com.nordemex.baby.service.SyncService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/** Jobs 26-30 (the Message tab), 66 (push opened) and 67 (background sync). */
public class MessageTest extends AppTestBase {
    /**
     * Parent and teacher builds see different data, so expected counts, names and notice numbers
     * switch on this flag.
     */
    static final boolean FAMILY = BuildConfig.Platform == 1;
    static final String USER = FAMILY ? "parent1" : "teacher1";

    ActivityController<MainActivity> ctl;

    MessageHomeFragment messageTab() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.txt_id, USER);
        type(login, R.id.txt_pswd, "123456");
        // The protocol box is ticked before login is pressed. A successful login finishes
        // LoginActivity, and the MainActivity intent it started is used to build the main screen.
        login.findViewById(R.id.btn_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
        ctl = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        MainActivity main = ctl.get();
        ((BottomNavigationView) main.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_message);
        // The fragment is looked up by the tag it is added under, its class name. The wait then
        // holds until the list has six notices and the comment counter has text, so each test
        // starts from loaded data.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(MessageHomeFragment.class.getName()) != null);
        MessageHomeFragment f = (MessageHomeFragment) main.getSupportFragmentManager().findFragmentByTag(MessageHomeFragment.class.getName());
        waitFor(() -> f.mListViewAdapter.getItemCount() == 6 && f.lblComment.getText().length() > 0);
        return f;
    }

    static RecyclerView layout(RecyclerView rv) {
        // An exact 720 x 4000 box is tall enough for all six rows to be laid out as children at
        // the same time.
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 4000);
        return rv;
    }

    /** A row's view by its notice text. */
    static View row(RecyclerView rv, String text) {
        // Only rows that are laid out are children, so the search returns null once a notice is
        // gone. The deletion test relies on this.
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            View v = rv.getChildAt(i);
            TextView t = v.findViewById(R.id.lbl_text);
            if (t != null && text.equals(t.getText().toString())) return v;
        }
        return null;
    }

    /** The pull-down (setStateRefreshing) or pull-up (setStateLoading) as the refresh layout takes it on release. */
    static void pull(Object layout, String state) {
        try {
            java.lang.reflect.Method m = com.scwang.smart.refresh.layout.SmartRefreshLayout.class.getDeclaredMethod(state, boolean.class);
            m.setAccessible(true);
            m.invoke(layout, true);
        } catch (ReflectiveOperationException e) { throw new AssertionError(e); }
    }

    /** Lets the refresh layout's delayed steps and animations run. */
    static boolean settled() {
        // Advances the main looper by 300 ms of virtual time on each call. It returns true so it
        // can lead an && inside waitFor conditions, moving time forward on every poll.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        return true;
    }

    static String api(String path) throws Exception {
        return get(System.getProperty("baby.host") + "/V4/api/" + path);
    }

    /**
     * The headers come from the app's current session, so this is only meaningful after messageTab
     * has logged in.
     */
    static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestProperty("api_uid", MyApplication.getUid());
        c.setRequestProperty("api_utoken", MyApplication.getToken());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void readNoticesWithCountersIconsAndPaging() {
        MessageHomeFragment f = messageTab();
        // The comment counter differs by flavour, while the praise counter is 2 in both builds.
        assertEquals(FAMILY ? "3" : "2", f.lblComment.getText().toString());
        assertEquals("2", f.lblPraise.getText().toString());
        View bill = row(f.mListView, "小明 2024-06 账单待缴费");
        assertEquals("缴费通知", ((TextView) bill.findViewById(R.id.lbl_type)).getText().toString());
        assertEquals("2024-05-25", ((TextView) bill.findViewById(R.id.lbl_time)).getText().toString());
        // The icon is identified by the resource id its drawable was created from: the bill,
        // check-in and welcome notices each get their own mipmap.
        assertEquals(R.mipmap.btn_pay, shadowOf(((android.widget.ImageView) bill.findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.btn_check, shadowOf(((android.widget.ImageView) row(f.mListView, "小明已于08:05到校")
                .findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());
        assertEquals(R.mipmap.btn_notice, shadowOf(((android.widget.ImageView) row(f.mListView, "欢迎使用")
                .findViewById(R.id.iv_type)).getDrawable()).getCreatedFromResId());

        // pages of 4: pull-to-refresh gives the newest 4, load-more continues after the last notice_no
        f.mRefresh.setLoadMax(4);
        // Refreshing with a page size of 4 leaves 4 notices. Loading more adds the next 2, and the
        // last two must be 9001 and then 9000, the oldest.
        pull(f.mRefresh, "setStateRefreshing");
        waitFor(() -> settled() && f.mListViewAdapter.getItemCount() == 4);
        pull(f.mRefresh, "setStateLoading");
        waitFor(() -> settled() && f.mListViewAdapter.getItemCount() == 6);
        assertEquals("9001", f.mListViewAdapter.getSource().get(4).mstr.getNotice_no());
        assertEquals("9000", f.mListViewAdapter.getSource().get(5).mstr.getNotice_no());
    }

    @Test
    public void noticeOpensItsTargetByAction() throws Exception {
        MessageHomeFragment f = messageTab();
        Activity main = ctl.get();
        Map<String, Intent> opened = new HashMap<>();
        // Each row's card is clicked and the started intent is stored by notice number. A notice
        // that opens nothing maps to null, as 9000 does below.
        for (MessageHomeCellModel m : f.mListViewAdapter.getSource()) {
            row(f.mListView, m.mstr.getNotice_text()).findViewById(R.id.card_main).performClick();
            opened.put(m.mstr.getNotice_no(), shadowOf(main).getNextStartedActivity());
        }
        String host = System.getProperty("baby.host");
        Intent check = opened.get("9001"), bill = opened.get("9002"), news = opened.get("9003"),
                birth = opened.get(FAMILY ? "9004" : "9005"), html = opened.get("9006");
        assertEquals(ToolMyCheckActivity.class.getName(), check.getComponent().getClassName());
        assertEquals("1001", check.getStringExtra("stud_id"));
        assertEquals(ToolMyBillPayActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("8004", bill.getStringExtra("bill_no"));
        assertEquals(WebActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("校园公告", news.getStringExtra("title"));
        assertTrue(news.getStringExtra("url"), news.getStringExtra("url").startsWith(host) && news.getStringExtra("url").endsWith("/open/sharenews/6003"));
        assertEquals("生日提醒", birth.getStringExtra("title"));
        assertTrue(birth.getStringExtra("url"), birth.getStringExtra("url").startsWith(host)
                && birth.getStringExtra("url").endsWith("/open/ShareStudBirth/" + (FAMILY ? "9004" : "9005")));
        assertEquals("育儿知识", html.getStringExtra("title"));
        assertEquals(host + "/open/notice/9006", html.getStringExtra("url"));
        assertNull(opened.get("9000"));
        // the pages behind them show the news and the notices
        assertTrue(get(news.getStringExtra("url")).contains("端午节放假通知"));
        assertTrue(get(birth.getStringExtra("url")).contains(FAMILY ? "明天是小明的生日" : "本周大一班有1位小朋友过生日"));
        assertTrue(get(html.getStringExtra("url")).contains("夏季儿童防暑小常识"));
    }

    @Test
    public void swipeDeleteRemovesNoticeOnServer() throws Exception {
        MessageHomeFragment f = messageTab();
        View v = row(f.mListView, "欢迎使用");
        // The delete button inside the row is clicked directly instead of swiping. Afterwards the
        // server's first 20 notices must no longer include 9000.
        v.findViewById(R.id.btn_delete).performClick();
        waitFor(() -> f.mListViewAdapter.getItemCount() == 5);
        assertNull(row(f.mListView, "欢迎使用"));
        assertFalse(api("Notice/GetNotices?max_notice_no=&top=20").contains("\"9000\""));
    }

    @Test
    public void commentsMarkVisitedOpenEntryAndReply() throws Exception {
        MessageHomeFragment f = messageTab();
        MainActivity main = ctl.get();
        click(f.getView(), R.id.view_comment);
        MessageCommentActivity list = next(main, MessageCommentActivity.class);
        RecyclerView rv = list.findViewById(R.id.list_main);
        waitFor(() -> rv.getAdapter().getItemCount() == (FAMILY ? 3 : 2));
        layout(rv);
        View first = rv.getChildAt(0); // newest first: 505 (F, a reply to my 504) or 504 (S, a reply to my 503)
        assertEquals(FAMILY ? "陈主任" : "王丽", ((TextView) first.findViewById(R.id.lbl_name)).getText().toString());
        assertEquals(FAMILY ? "我:谢谢老师" : "我:画得真好!", ((TextView) first.findViewById(R.id.lbl_tocomment)).getText().toString());
        first.performClick();
        Intent detl = shadowOf(list).getNextStartedActivity();
        assertEquals(TimelineDetlActivity.class.getName(), detl.getComponent().getClassName());
        assertEquals("5003", detl.getStringExtra("timeline_no"));

        first.findViewById(R.id.btn_comment).performClick();
        // The reply box is a dialog fragment. Running the pending transactions shows it now, so
        // getLatestDialog finds it.
        list.getFragmentManager().executePendingTransactions();
        Dialog d = ShadowDialog.getLatestDialog();
        ((TextView) d.findViewById(R.id.txt_content)).setText("谢谢");
        d.findViewById(R.id.btn_send).performClick();
        // The dialog closes once sending is done, and only then is the server asked for the
        // timeline's comments.
        waitFor(() -> !d.isShowing());
        String cs = api("Timeline/GetTimelineComment?timeline_no=5003");
        assertTrue(cs, cs.contains("\"comment_text\":\"谢谢\""));

        // back on the tab the counter has dropped
        ctl.pause().resume();
        waitFor(() -> "0".equals(f.lblComment.getText().toString()));
    }

    @Test
    public void praisesSchoolOnly() {
        MessageHomeFragment f = messageTab();
        View praise = f.getView().findViewById(R.id.view_praise);
        // The praise entry is hidden for parents, so the rest of the test is only for teachers.
        if (FAMILY) {
            assertEquals(View.GONE, praise.getVisibility());
            return;
        }
        assertEquals(View.VISIBLE, praise.getVisibility());
        praise.performClick();
        MessagePraiseActivity list = next(ctl.get(), MessagePraiseActivity.class);
        RecyclerView rv = list.findViewById(R.id.list_main);
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        layout(rv).getChildAt(0).performClick();
        assertEquals("5001", shadowOf(list).getNextStartedActivity().getStringExtra("timeline_no"));
        ctl.pause().resume();
        waitFor(() -> "0".equals(f.lblPraise.getText().toString()));
    }

    @Test
    public void pushOpenedStartsMessageTab() {
        Application app = RuntimeEnvironment.getApplication();
        // Built like the intent JPush sends when a notification is opened: the action, the
        // package, a category equal to the package name and the alert text.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.ALERT", "新消息");
        // without a token MainActivity sends the user to log in
        new MyReceiver().onReceive(app, push);
        Intent it = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
        assertEquals("1", it.getStringExtra("isReceiver"));
        assertEquals("新消息", it.getStringExtra("cn.jpush.android.ALERT"));
        assertTrue((it.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // No one is logged in yet, so the MainActivity built from the push intent starts
        // LoginActivity.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, it).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        messageTab();
        app.sendBroadcast(push);
        // This time the push arrives as a broadcast after login. Delivery is polled because the
        // activity may not start at once. The new MainActivity must open on the message tab.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        MainActivity opened = next(ctl.get(), MainActivity.class);
        assertEquals(R.id.item_message, ((BottomNavigationView) opened.findViewById(R.id.nav_bottom)).getSelectedItemId());
        waitFor(() -> opened.getSupportFragmentManager().findFragmentByTag(MessageHomeFragment.class.getName()) != null);
        // the other actions only log
        for (String a : new String[]{"REGISTRATION", "MESSAGE_RECEIVED", "NOTIFICATION_RECEIVED", "CONNECTION"})
            new MyReceiver().onReceive(app, new Intent("cn.jpush.android.intent." + a).putExtra("x", "1"));
        // None of the other actions starts an activity. CONNECTION without a connected extra is
        // logged as false.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("JPush").stream()
                .anyMatch(l -> l.msg.contains("cn.jpush.android.intent.CONNECTION connected state change to false")));
    }

    @Test
    public void syncServiceBroadcastsToMessageTab() {
        Application app = RuntimeEnvironment.getApplication();
        // The app starts SyncService on its own, so its intent is the first started service.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), started.getComponent().getClassName());
        messageTab();
        // After the tab is open, exactly one receiver listens for the service's broadcasts.
        // Destroying both the service and the main screen must leave none.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(SyncService.SERVICE_ID)).size());
        org.robolectric.android.controller.ServiceController<SyncService> svc =
                Robolectric.buildService(SyncService.class, started).create().startCommand(0, 1);
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> SyncService.SERVICE_ID.equals(i.getAction())));
        Intent b = shadowOf(app).getBroadcastIntents().stream().filter(i -> SyncService.SERVICE_ID.equals(i.getAction())).findFirst().get();
        // The first broadcast carries the notice action.
        assertEquals(SyncService.ACTION_NOTICE, b.getStringExtra("action"));
        // the next one waits 50 s
        try { Thread.sleep(2000); } catch (InterruptedException e) { }
        // Two seconds later there is still only one broadcast, since the next one is not due yet.
        assertEquals(1, shadowOf(app).getBroadcastIntents().stream().filter(i -> SyncService.SERVICE_ID.equals(i.getAction())).count());
        svc.destroy();
        ctl.destroy();
        assertEquals(0, shadowOf(app).getReceiversForIntent(new Intent(SyncService.SERVICE_ID)).size());
    }
}
