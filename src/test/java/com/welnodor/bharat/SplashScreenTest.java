/*
 * Runs SplashScreen end to end against AppTest's local server, which serves the version and stream
 * XML files and stands in for the SOAP service, keeping the users it holds in server.users. Each
 * test starts from a device with permissions granted, Wi-Fi, a fixed IMEI and line number, one
 * Google account and an FCM token. The tests check registration, token and number updates, the
 * update dialog, the error toasts and which player starts. service swaps in a second server with
 * one fixed reply where the replies must be unreadable.
 */
package com.welnodor.bharat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.iid.FirebaseInstanceId;
import com.sun.net.httpserver.HttpServer;
import com.welnodor.bharat.activity.ExoplayerActivity;
import com.welnodor.bharat.activity.SplashScreen;
import com.welnodor.bharat.app.CallSoap;
import com.welnodor.bharat.app.SessionManager;
import com.welnodor.bharat.app.SessionManagerV2;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SplashScreenTest extends AppTest {
    private static final String IMEI = "356938035643809";
    private String token;
    private HttpServer service;

    @Before
    public void device() throws Exception {
        grantPermissions();
        network(ConnectivityManager.TYPE_WIFI, 0);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setDeviceId(IMEI);
        shadowOf(phone).setLine1Number("9876543210");
        shadowOf(AccountManager.get(app)).addAccount(new Account("viewer@example.com", "com.google"));
        // The FCM token that SplashScreen is expected to send as FCMId.
        token = FirebaseInstanceId.getInstance().getToken();
        // With versionCode 1 no update dialog appears in the other tests. Android.xml gives the
        // stream url that the player must receive.
        file("Version.xml", "<items><item><versionCode>1</versionCode></item></items>");
        file("Android.xml", "<items><item><IsActive>true</IsActive><url>" + server.url("live.m3u8") + "</url></item></items>");
    }

    @After
    public void stopService() {
        if (service != null) {
            service.stop(0);
        }
    }

    /** Points the app at a service whose every call gets these result elements. */
    private void service(String results) throws Exception {
        // A second call stops the previous fixed server first. Every request, whatever its method,
        // gets the same envelope with status 200.
        stopService();
        final byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + results + "</soap:Body></soap:Envelope>").getBytes("UTF-8");
        service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        service.start();
        // Redirects CallSoap for the rest of the test; AppTest points it back at its own server
        // before the next one.
        CallSoap.SOAP_ADDRESS = "http://127.0.0.1:" + service.getAddress().getPort() + "/Service.asmx";
    }

    private SplashScreen start() {
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class);
        SplashScreen splash = controller.get();
        // The url fields are set on the built but not yet created activity, so the splash reads
        // the local server's files.
        splash.Version_URL = server.url("Version.xml");
        splash.Stream_URL = server.url("Android.xml");
        splash.Image_URL = server.url("splash.png");
        // The activity's own TelephonyManager is also given the IMEI, matching the one in the
        // records.
        shadowOf((TelephonyManager) splash.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(IMEI);
        return controller.setup().get();
    }

    /**
     * Adds a known device record with the same IMEI to the server's user list. It returns that
     * same map, so tests can watch the server change it.
     */
    private Map<String, String> user(String userId, String fcmId, String mobileNo) {
        Map<String, String> user = new HashMap<>();
        user.put("UserId", userId);
        user.put("UName", "viewer@example.com");
        user.put("Password", "viewer@example.com");
        user.put("FCMId", fcmId);
        user.put("MobileNo", mobileNo);
        user.put("IMEINo", IMEI);
        server.users.add(user);
        return user;
    }

    private void assertPlayerStarted(final SplashScreen splash) throws Exception {
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent player = shadowOf(splash).getNextStartedActivity();
        assertEquals(ExoplayerActivity.class.getName(), player.getComponent().getClassName());
        // The splash must start the player with isActive "true" and the url read from Android.xml,
        // keep that url in SessionManager, and then finish.
        assertEquals("true", player.getStringExtra("isActive"));
        assertEquals(server.url("live.m3u8"), player.getStringExtra("streamUrl"));
        assertEquals(server.url("live.m3u8"), new SessionManager(app).getUrl().get("url"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void newerVersionShowsUpdateDialogWhoseUpdateOpensStore() throws Exception {
        // A version code of 2 in quotes must still bring up the update dialog. Confirming opens
        // the app's store page, and no user is registered.
        file("Version.xml", "<items><item><versionCode>\"2\"</versionCode></item></items>");
        SplashScreen splash = start();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.welnodor.bharat",
                shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(server.users.isEmpty());
    }

    @Test
    public void newDeviceIsRegisteredThenPlayerStarts() throws Exception {
        SplashScreen splash = start();
        // A device the server does not know is inserted with the IMEI, the account name as user
        // name, the line number and the FCM token.
        waitFor(() -> server.users.size() == 1);
        Map<String, String> user = server.users.get(0);
        assertEquals(IMEI, user.get("IMEINo"));
        assertEquals("viewer@example.com", user.get("UName"));
        assertEquals("9876543210", user.get("MobileNo"));
        assertEquals(token, user.get("FCMId"));
        assertPlayerStarted(splash);
        assertTrue(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void knownDeviceWithAnotherTokenUpdatesIt() throws Exception {
        final Map<String, String> user = user("4", "old-token", "9876543210");
        SplashScreen splash = start();
        // The server holds UserId 4 with an old token; the splash must replace the token without
        // adding a second user.
        waitFor(() -> token.equals(user.get("FCMId")));
        assertPlayerStarted(splash);
        assertEquals("viewer@example.com", new SessionManager(app).getUserDetails().get(SessionManager.KEY_USERNAME));
        assertEquals(1, server.users.size());
    }

    @Test
    public void knownDeviceWithNumberZeroUpdatesIt() throws Exception {
        final Map<String, String> user = user("4", token, "0");
        SplashScreen splash = start();
        // A stored number of "0" is replaced by the device's line number.
        waitFor(() -> "9876543210".equals(user.get("MobileNo")));
        assertPlayerStarted(splash);
    }

    @Test
    public void serverErrorShowsBusyToastAndStops() throws Exception {
        // The record with UserId legacy leads to a server error, which must end in the busy toast
        // and no player.
        user("legacy", "old-token", "9876543210");
        assertToastAtStartAndNoPlayer("Server Busy! Please Try After Some Time!");
    }

    @Test
    public void knownDeviceWithNumberZeroAndNoLineNumberSendsNA() throws Exception {
        // With no line number, a stored "0" is replaced by "N/A".
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(null);
        final Map<String, String> user = user("4", token, "0");
        SplashScreen splash = start();
        waitFor(() -> "N/A".equals(user.get("MobileNo")));
        assertPlayerStarted(splash);
    }

    @Test
    public void unreadableRepliesShowNetworkToastInsteadOfHanging() throws Exception {
        // Three unreadable cases must each end in the network toast. They are a missing
        // Version.xml, a GetIMEINoInfo result that is no user list, and an empty list followed by
        // an unusable InsertUser result.
        Files.delete(folder.getRoot().toPath().resolve("Version.xml"));
        assertToastAtStartAndNoPlayer("Network Issue Please Try Again!");
        file("Version.xml", "<items><item><versionCode>1</versionCode></item></items>");
        service("<GetIMEINoInfoResult>Service Unavailable</GetIMEINoInfoResult>");
        assertToastAtStartAndNoPlayer("Network Issue Please Try Again!");
        service("<GetIMEINoInfoResult>[]</GetIMEINoInfoResult><InsertUserResult>Service Unavailable</InsertUserResult>");
        assertToastAtStartAndNoPlayer("Network Issue Please Try Again!");
    }

    private void assertToastAtStartAndNoPlayer(final String toast) throws Exception {
        // Resetting first keeps a toast from an earlier start from satisfying the wait. Idling
        // five more seconds lets any delayed start happen before asserting that none did.
        ShadowToast.reset();
        SplashScreen splash = start();
        waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void loginSessionsKeepUserIdAndAppIdApart() {
        SessionManager session = new SessionManager(app);
        // The user id is the first argument and the app id the sixth; both managers must keep them
        // under their own keys.
        session.createLoginSession("4", "viewer", "pass", token, IMEI, "7", null);
        assertEquals("4", session.getUserDetails().get(SessionManager.KEY_USERID));
        assertEquals("7", session.getUserDetails().get(SessionManager.KEY_APPID));
        SessionManagerV2 sessionV2 = new SessionManagerV2(app);
        sessionV2.createLoginSession("4", "viewer", "pass", token, IMEI, "7", null);
        assertEquals("4", sessionV2.getUserDetails().get(SessionManagerV2.KEY_USERID));
        assertEquals("7", sessionV2.getUserDetails().get(SessionManagerV2.KEY_APPID));
    }

    @Test
    public void checkLoginSendsLoggedOutUserToSplash() {
        SessionManager session = new SessionManager(app);
        // Logged out, checkLogin starts SplashScreen from the application; after a login session
        // it starts nothing.
        session.checkLogin();
        assertEquals(SplashScreen.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        session.createLoginSession("4", "viewer", "pass", token, IMEI, "7", null);
        session.checkLogin();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
