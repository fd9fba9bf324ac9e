/*
 * Checks the two players and the web view against AppTest's local server. ExoplayerActivity must
 * mark the app running only while it is open, ExoPlayerV2 must read its url from an XML file, keep
 * it and play it, and WebActivity must load the kept url.
 */
package com.welnodor.bharat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welnodor.bharat.activity.ExoPlayerV2;
import com.welnodor.bharat.activity.ExoplayerActivity;
import com.welnodor.bharat.activity.WebActivity;
import com.welnodor.bharat.app.SessionManager;
import com.welnodor.bharat.app.SessionManagerV2;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class PlayerTest extends AppTest {

    @Test
    public void playerPlaysStreamUrlAndAppRunsWhileItIsOpen() throws Exception {
        Intent intent = new Intent(app, ExoplayerActivity.class)
                .putExtra("isActive", "true").putExtra("streamUrl", server.url("live.m3u8"));
        ActivityController<ExoplayerActivity> controller = Robolectric.buildActivity(ExoplayerActivity.class, intent).setup();
        SessionManager session = new SessionManager(app);
        // onCreate has already set Running to "true". A request for /live.m3u8 shows the player
        // fetched the stream, and destroy sets Running back to "false".
        assertEquals("true", session.getAppStatus().get("Running"));
        waitFor(() -> server.requests.contains("/live.m3u8"));
        controller.pause().stop().destroy();
        assertEquals("false", session.getAppStatus().get("Running"));
    }

    @Test
    public void playerV2ReadsUrlFromXmlKeepsAndPlaysIt() throws Exception {
        file("Android.xml", "<items><item><url>" + server.url("live.m3u8") + "</url></item></items>");
        ActivityController<ExoPlayerV2> controller = Robolectric.buildActivity(ExoPlayerV2.class);
        // Stream_URL must be changed before setup, since onCreate starts the fetch thread that
        // reads it.
        controller.get().Stream_URL = server.url("Android.xml");
        controller.setup();
        // The fetched url is played only after the worker posts back to the main looper, which
        // waitFor drives.
        waitFor(() -> server.requests.contains("/live.m3u8"));
        assertEquals(server.url("live.m3u8"), new SessionManagerV2(app).getUrl().get("url"));
    }

    @Test
    public void webActivityShowsKeptUrl() {
        new SessionManagerV2(app).createUrlSession(server.url("page.html"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class).setup().get();
        ViewGroup content = (ViewGroup) web.findViewById(android.R.id.content);
        // setContentView makes the WebView the only child of the content frame.
        assertEquals(server.url("page.html"), shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
    }
}
