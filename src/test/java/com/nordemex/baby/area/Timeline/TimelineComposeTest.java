package com.nordemex.baby.area.Timeline;

import static com.nordemex.baby.area.Timeline.TimelineTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.nordemex.baby.AppTestBase;
import com.nordemex.baby.R;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.area.Tool.SchoolNewsFoodTest.Media;
import com.nordemex.baby.library.ui.SelectClassActivity;
import com.zhihu.matisse.PickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Job 24: the native composer TimelineNewActivity, started by its own intent (nothing opens it). */
public class TimelineComposeTest extends AppTestBase {
    /** A poster whose entries are published at once: a parent (Family) or an admin (School). */
    static final String POSTER = FAMILY ? "parent1" : "admin1";

    @Test
    public void composePhotoEntryUploadsAndRefreshesFeed() throws Exception {
        MainActivity main = login(POSTER, "123456");
        TimelineHomeFragment f = feed(main);
        TimelineNewActivity.startActivity(main, "101");
        TimelineNewActivity c = next(main, TimelineNewActivity.class);

        // the checks run in order: text, then photos or video, then recipients
        send(c);
        assertEquals("请输入内容", lastToast());
        type(c, R.id.txt_content, "新动态:春游照片");
        send(c);
        assertEquals("请选择图片或视频", lastToast());

        // the add cell opens the picker; Android hands its result back to the composer
        layout(c.getWindow().getDecorView());
        ((GridView) c.findViewById(R.id.grid_main)).getChildAt(0).performClick();
        Intent picker = shadowOf(c).getNextStartedActivity();
        assertEquals(PickerActivity.class.getName(), picker.getComponent().getClassName());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.jpg");
        ImageIO.write(new BufferedImage(3000, 2000, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(Uri.fromFile(photo));
        shadowOf(c).receiveResult(picker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_result_selection", picked));
        assertEquals("1", text(c.getWindow().getDecorView(), R.id.sengbadge_image));
        send(c);
        assertEquals("请选择班级或学生", lastToast());

        // recipients by class
        Thread.sleep(1100);
        c.findViewById(R.id.sendbar_to).performClick();
        SelectClassActivity sel = next(c, SelectClassActivity.class);
        waitFor(() -> { layout(sel.getWindow().getDecorView()); return find(sel.getWindow().getDecorView(), "大一班") != null; });
        View cls = find(sel.getWindow().getDecorView(), "大一班");
        while (!cls.hasOnClickListeners()) cls = (View) cls.getParent();
        cls.performClick();
        sel.findViewById(R.id.toolbar_right).performClick();
        shadowOf(c).receiveResult(sel.getIntent(), shadowOf(sel).getResultCode(), shadowOf(sel).getResultIntent());
        assertEquals("1", text(c.getWindow().getDecorView(), R.id.sengbadge_to));

        // a try while the network is down fails; the next one sends the photo once
        String host = System.getProperty("baby.host");
        System.setProperty("baby.host", "http://127.0.0.1:1");
        send(c);
        waitTicking(() -> !"请选择班级或学生".equals(lastToast()));
        System.setProperty("baby.host", host);

        // compress (over 2048 px), upload to the server, then Timeline/Add
        send(c);
        waitTicking(c::isFinishing);
        assertEquals("发布成功", lastToast());
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        JsonObject top = api(POSTER, "Timeline/GetTimelines?max_public_no=&stud_id=&school_id=&top=20", null)
                .getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("新动态:春游照片", top.get("timeline_text").getAsString());
        assertEquals(1, top.getAsJsonArray("files").size());
        String key = top.getAsJsonArray("files").get(0).getAsJsonObject().get("file_url").getAsString().replace("[QiniuHost]/", "");
        assertTrue(key, key.startsWith("android-") && key.endsWith(".jpg"));
        HttpURLConnection file = (HttpURLConnection) new URL(host() + "/" + key).openConnection();
        assertEquals("image/jpeg", file.getContentType()); // the stored upload, not a placeholder

        // the composer's result code makes the feed reload
        shadowOf(main).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
        waitTicking(() -> top.get("timeline_no").getAsString().equals(f.mListViewAdapter.getSource().get(0).getTimeline_no()));
    }

    @Test
    public void composeVideoKeepsOnlyAcceptedVideo() throws Exception {
        Robolectric.setupContentProvider(Media.class, "media");
        MainActivity main = login(POSTER, "123456");
        TimelineNewActivity.startActivity(main, "101");
        TimelineNewActivity c = next(main, TimelineNewActivity.class);
        type(c, R.id.txt_content, "视频");
        pickVideo(c, 2); // six minutes: refused, and nothing to send
        assertEquals("视频不能超过5分钟", lastToast());
        send(c);
        assertEquals("请选择图片或视频", lastToast());
        pickVideo(c, 1); // one minute, then a refused one: the first stays
        assertEquals("1", text(c.getWindow().getDecorView(), R.id.sengbadge_video));
        pickVideo(c, 2);
        assertEquals("视频不能超过5分钟", lastToast());
        Thread.sleep(1100);
        c.findViewById(R.id.paper_video).performClick();
        assertEquals("/videos/1.mp4", shadowOf(c).getNextStartedActivity().getStringExtra("url"));
    }

    /** Picks video id from the device's video store (id 1 lasts one minute, others six), past the one-second click guard. */
    static void pickVideo(TimelineNewActivity c, long id) throws InterruptedException {
        Media.path = "/videos/" + id + ".mp4";
        Media.duration = id <= 1 ? 60000 : 360000;
        Thread.sleep(1100);
        c.findViewById(R.id.sendbar_video).performClick();
        menu(c, "选择视频");
        Intent pick = shadowOf(c).getNextStartedActivity();
        assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, pick.getData()); // where the user's videos are
        shadowOf(c).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(pick.getData(), id)));
    }

    @Test
    public void selectorHandlesRowsBelowTheScreen() throws Exception {
        MainActivity main = login(POSTER, "123456");
        // the whole school chosen before, then confirmed again
        ArrayList<String> both = new ArrayList<>(Arrays.asList("1011", "1012"));
        SelectClassActivity sel = selector(main, both, "class");
        sel.findViewById(R.id.toolbar_right).performClick();
        assertEquals(both, SelectClassActivity.getResultSelectClass(shadowOf(sel).getResultIntent()));
        // the school header clears and selects again
        sel = selector(main, both, "class");
        tap(sel, "阳光幼儿园");
        assertEquals("请选择", text(sel.getWindow().getDecorView(), R.id.toolbar_title));
        tap(sel, "阳光幼儿园");
        assertEquals("已选2个", text(sel.getWindow().getDecorView(), R.id.toolbar_title));
        // by student, the header selects every student of the school
        sel = selector(main, null, "stud");
        tap(sel, "阳光幼儿园");
        assertEquals("已选3个", text(sel.getWindow().getDecorView(), R.id.toolbar_title));
    }

    /** Opens the selector for school 101 on a screen too short for 大二班's rows, which stay unbound. */
    static SelectClassActivity selector(MainActivity main, ArrayList<String> classes, String type) {
        RuntimeEnvironment.setQualifiers("+h130dp"); // for the rest of this test
        SelectClassActivity.startActivity(main, "101", classes, null, type);
        SelectClassActivity sel = next(main, SelectClassActivity.class);
        View list = sel.findViewById(R.id.list_main);
        waitFor(() -> find(list, "阳光幼儿园") != null);
        assertNull(find(list, "大二班"));
        return sel;
    }

    static void tap(SelectClassActivity sel, String row) {
        View v = find(sel.findViewById(R.id.list_main), row);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    /** Taps 发布, past the composer's one-second click guard. */
    static void send(TimelineNewActivity c) throws InterruptedException {
        Thread.sleep(1100); // System.currentTimeMillis: the app's classes see the real clock
        c.findViewById(R.id.toolbar_right).performClick();
        ShadowLooper.idleMainLooper();
    }
}
