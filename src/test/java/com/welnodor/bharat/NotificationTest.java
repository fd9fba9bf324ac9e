/*
 * Opens NotificationActivity through Robolectric with a title, message and image url, against the
 * local server from AppTest. It checks what the activity shows, what its full-screen and share
 * buttons start, and when back opens the player. open builds a fresh activity for each case, and
 * an empty img stands for a notification without an image.
 */
package com.welnodor.bharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnodor.bharat.activity.ExoplayerActivity;
import com.welnodor.bharat.activity.FullScreenActivity;
import com.welnodor.bharat.activity.NotificationActivity;
import com.welnodor.bharat.app.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class NotificationTest extends AppTest {

    private NotificationActivity open(String img) {
        Intent intent = new Intent(app, NotificationActivity.class)
                .putExtra("ttl", "Match today").putExtra("msg", "Live at 8 pm").putExtra("img", img);
        return Robolectric.buildActivity(NotificationActivity.class, intent).setup().get();
    }

    @Test
    public void showsNotificationWithImageAndOpensFullScreen() throws Exception {
        // server.url gives an address on the local server, whose requests list records each path
        // served. Waiting for /splash.png means the image fetch reached it.
        NotificationActivity notification = open(server.url("splash.png"));
        assertEquals("Match today", ((TextView) notification.findViewById(R.id.textView)).getText().toString());
        assertEquals("Live at 8 pm", ((TextView) notification.findViewById(R.id.textView2)).getText().toString());
        waitFor(() -> server.requests.contains("/splash.png"));
        notification.findViewById(R.id.full_screen).performClick();
        // getNextStartedActivity pops the intent the click started, so it can be fed straight to a
        // new FullScreenActivity.
        Intent full = shadowOf(notification).getNextStartedActivity();
        assertEquals(FullScreenActivity.class.getName(), full.getComponent().getClassName());
        final FullScreenActivity screen = Robolectric.buildActivity(FullScreenActivity.class, full).setup().get();
        assertEquals("Live at 8 pm", ((TextView) screen.findViewById(R.id.full_msg)).getText().toString());
        // The drawable arrives only after Glide's load finishes, so this waits rather than
        // asserting at once.
        waitFor(() -> ((ImageView) screen.findViewById(R.id.full_img)).getDrawable() != null);
    }

    @Test
    public void shareWithImageSendsProviderUri() throws Exception {
        final NotificationActivity notification = open(server.url("splash.png"));
        notification.findViewById(R.id.shareBtn).performClick();
        // With an image the share is started asynchronously, so the test waits and peeks without
        // popping the intent.
        waitFor(() -> shadowOf(notification).peekNextStartedActivity() != null);
        // The started intent carries the share intent in EXTRA_INTENT, as a chooser does. The
        // image goes as a content uri of the app's share provider under shared_images.
        Intent share = shadowOf(notification).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        assertEquals("Live at 8 pm", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(uri.toString().startsWith("content://com.welnodor.bharat.share/shared_images/"));
    }

    @Test
    public void withoutImageNoFullScreenAndTextShare() {
        NotificationActivity notification = open("");
        assertEquals(View.GONE, notification.findViewById(R.id.full_screen).getVisibility());
        // Without an image the share starts at once, so no waiting is needed, and the title goes
        // in as the subject.
        notification.findViewById(R.id.shareBtn).performClick();
        Intent share = shadowOf(notification).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", share.getType());
        assertEquals("Match today", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Live at 8 pm", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void backOpensPlayerOnlyWhenItIsNotRunning() {
        SessionManager session = new SessionManager(app);
        session.createUrlSession(server.url("live.m3u8"));
        session.createAppStatus("true");
        NotificationActivity notification = open("");
        // With the app status "true", back starts nothing. After the status is set to "false", a
        // fresh activity's back starts ExoplayerActivity with isActive "false" and the url kept in
        // SessionManager.
        notification.onBackPressed();
        assertNull(shadowOf(notification).getNextStartedActivity());

        session.createAppStatus("false");
        notification = open("");
        notification.onBackPressed();
        Intent player = shadowOf(notification).getNextStartedActivity();
        assertEquals(ExoplayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("false", player.getStringExtra("isActive"));
        assertEquals(server.url("live.m3u8"), player.getStringExtra("streamUrl"));
    }
}
