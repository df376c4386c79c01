package com.nordemex.baby.area.Personal;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nordemex.baby.AppTestBase;
import com.nordemex.baby.BuildConfig;
import com.nordemex.baby.R;
import com.nordemex.baby.area.MainActivity;
import com.nordemex.baby.library.ui.BaseSmartRefreshLayout;

import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** Helpers for the Personal tab tests: the edition's seed account, the tab, rows, pull, the server's API. */
abstract class PersonalBase extends AppTestBase {
    static final boolean FAMILY = BuildConfig.Platform == 1;
    /** A seed account with a phone that logs in on this edition. */
    static final String UID = FAMILY ? "parent1" : "teacher1";

    static PersonalHomeFragment personal(MainActivity main) {
        ((BottomNavigationView) main.findViewById(R.id.nav_bottom)).setSelectedItemId(R.id.item_personal);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof PersonalHomeFragment) return (PersonalHomeFragment) f;
        throw new AssertionError("no Personal tab");
    }

    /** The laid-out row of a RecyclerView that shows text (in any of its TextViews), or null. */
    static View row(RecyclerView rv, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2560, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 720, 2560);
        for (int i = 0; i < rv.getChildCount(); i++)
            if (find(rv.getChildAt(i), text) != null) return rv.getChildAt(i);
        return null;
    }

    static TextView find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return (TextView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        return null;
    }

    /** Pulls to refresh as the user does and lets the refresh run. */
    static void pull(BaseSmartRefreshLayout refresh) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the last load's finish
        refresh.autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static void clearStarted() {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    /** Calls the server's API as uid (logging in over HTTP first) and returns the envelope. */
    static JsonObject api(String uid, String path, String body) throws Exception {
        String token = call("User/GetToken?uid=" + uid + "&pswd=123456", null, "", "").get("content").getAsString();
        return call(path, body, uid, token);
    }

    static JsonObject call(String path, String body, String uid, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/V4/api/" + path).openConnection();
        c.setRequestProperty("api_uid", uid);
        c.setRequestProperty("api_utoken", token);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            try (OutputStream out = c.getOutputStream()) { out.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        return JsonParser.parseString(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
