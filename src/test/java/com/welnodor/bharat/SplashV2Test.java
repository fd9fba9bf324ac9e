/*
 * Runs SplashV2 against AppTest's local server for the splash image and checks each step in turn.
 * These are the image load with its placeholder, the permission request and its denial toast, and
 * the first-launch dialog with its policy and CONTINUE choices. They also cover the five-second
 * delay before ExoPlayerV2 and the bars for slow or missing networks, which SplashScreen shares.
 * Connectivity's rules are checked directly, and findText finds views by their visible text
 * anywhere in the window.
 */
package com.welnodor.bharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.gun0912.tedpermission.TedPermissionActivity;
import com.welnodor.bharat.activity.ExoPlayerV2;
import com.welnodor.bharat.activity.SplashScreen;
import com.welnodor.bharat.activity.SplashV2;
import com.welnodor.bharat.app.SessionManagerV2;
import com.welnodor.bharat.others.Connectivity;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashV2Test extends AppTest {

    private SplashV2 start() {
        ActivityController<SplashV2> controller = Robolectric.buildActivity(SplashV2.class);
        // Image_URL is pointed at the local server's copy of splash.png before setup.
        controller.get().Image_URL = server.url("splash.png");
        return controller.setup().get();
    }

    @Test
    public void startLoadsImageAndAsksPermissionsWhoseDenialShowsToast() throws Exception {
        final SplashV2 splash = start();
        final ImageView image = (ImageView) splash.findViewById(R.id.splash_img);
        // Idling lets Glide set the br_tr placeholder before the real image replaces it.
        shadowOf(Looper.getMainLooper()).idle();
        final Drawable placeholder = image.getDrawable();
        assertEquals(R.drawable.br_tr, shadowOf(placeholder).getCreatedFromResId());
        waitFor(() -> server.requests.contains("/splash.png") && image.getDrawable() != placeholder);

        // No permissions were granted, so the first started activity is the permission request,
        // listing phone state and then accounts.
        Intent ask = shadowOf(splash).getNextStartedActivity();
        String[] permissions = ask.getStringArrayExtra("permissions");
        assertEquals(Manifest.permission.READ_PHONE_STATE, permissions[0]);
        assertEquals(Manifest.permission.GET_ACCOUNTS, permissions[1]);
        TedPermissionActivity dialog = Robolectric.buildActivity(TedPermissionActivity.class, ask).setup().get();
        // Granting phone state and denying accounts makes the toast list only GET_ACCOUNTS, and
        // the splash stays open.
        dialog.onRequestPermissionsResult(1, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals("Permission Denied\n[android.permission.GET_ACCOUNTS]", ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
    }

    @Test
    public void firstLaunchDialogYesOpensPolicyAndClosesSplash() {
        grantPermissions();
        network(ConnectivityManager.TYPE_WIFI, 0);
        SplashV2 splash = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button opens the policy page, finishes the splash and leaves isPrivacy true
        // in SessionManagerV2.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent policy = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("http://policy-site.example/policy.aspx", policy.getDataString());
        assertTrue(splash.isFinishing());
        assertTrue(new SessionManagerV2(app).isPrivacy());
    }

    @Test
    public void continueOpensPlayerAfterFiveSecondsAndLaterLaunchesSkipTheDialog() {
        grantPermissions();
        network(ConnectivityManager.TYPE_WIFI, 0);
        SplashV2 splash = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CONTINUE", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // CONTINUE starts the delay. A second launch shows no dialog but keeps the same delay.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertPlayerAfterFiveSeconds(splash);

        ShadowDialog.reset();
        assertPlayerAfterFiveSeconds(start());
        assertNull(ShadowDialog.getLatestDialog());
    }

    private void assertPlayerAfterFiveSeconds(SplashV2 splash) {
        // At 4900 ms nothing has started; the next 100 ms, reaching 5000 ms, starts ExoPlayerV2
        // and finishes the splash.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(ExoPlayerV2.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void slowMobileLinkShowsRecommendationBar() {
        grantPermissions();
        // EDGE is one of Connectivity's 2G subtypes, so isConnectedFast is false and the bar
        // shows. OK hides the bar, and the dialog follows.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
        SplashV2 splash = start();
        assertNotNull(findText(splash, "WIFI/3G/4G Connection Is Recommended"));
        findText(splash, "OK").performClick();
        assertNull(findText(splash, "WIFI/3G/4G Connection Is Recommended"));
        assertNotNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void withoutConnectionBothSplashesShowBarWhoseCheckOpensWirelessSettings() {
        grantPermissions();
        // Type -1 leaves no active network. Both splashes must show the bar, and CHECK must open
        // the wireless settings and finish them.
        network(-1, 0);
        for (Class<? extends Activity> type : new Class[]{SplashV2.class, SplashScreen.class}) {
            Activity splash = Robolectric.buildActivity(type).setup().get();
            assertNotNull(findText(splash, "No Internet Connection Found!"));
            findText(splash, "CHECK").performClick();
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
            assertTrue(splash.isFinishing());
        }
    }

    @Test
    public void connectivityRules() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        // Wi-Fi counts as fast but not as mobile. LTE and UMTS fall to the default case and count
        // as fast, GPRS is mobile but slow, and with no network every check is false.
        assertTrue(Connectivity.isConnected(app) && Connectivity.isConnectedFast(app));
        assertFalse(Connectivity.isConnectedMobile(app));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(Connectivity.isConnectedMobile(app) && Connectivity.isConnectedFast(app));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertTrue(Connectivity.isConnectedFast(app));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_GPRS);
        assertTrue(Connectivity.isConnectedMobile(app) && !Connectivity.isConnectedFast(app));
        network(-1, 0);
        assertFalse(Connectivity.isConnected(app) || Connectivity.isConnectedMobile(app) || Connectivity.isConnectedFast(app));
    }

    static View findText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches the text ignoring case in the whole decor view, and only the
        // first match is used; null means no view shows the text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
