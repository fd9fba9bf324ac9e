/*
 * Runs the app's start-up sequence and ends by opening ExoplayerActivity with the live stream URL.
 * After READ_PHONE_STATE and GET_ACCOUNTS are granted and a connection exists, a non-cancelable
 * progress dialog appears and a chain of steps begins: VerifyVersion, then CheckDevice, then
 * RegisterDevice, UpdateFCMId or UpdateMobileNo as the server reply requires, and finally
 * getStream. Each step does its network work on a new Thread and writes results into shared fields
 * such as resp, ver, userId, refreshedToken, streamUrl and isActive. It then posts to the UI
 * thread, which reads those fields and decides the next step, so each step relies on fields set by
 * the ones before it.
 */
package com.welnodor.bharat.activity;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.widget.ImageView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.danimahardhika.cafebar.CafeBar;
import com.danimahardhika.cafebar.CafeBarCallback;
import com.danimahardhika.cafebar.CafeBarGravity;
import com.danimahardhika.cafebar.CafeBarTheme;
import com.google.firebase.iid.FirebaseInstanceId;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.welnodor.bharat.R;
import com.welnodor.bharat.app.CallSoap;
import com.welnodor.bharat.app.SessionManager;
import com.welnodor.bharat.others.Connectivity;
import com.sdsmdg.tastytoast.TastyToast;

import fr.castorflex.android.circularprogressbar.CircularProgressDrawable;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SplashScreen extends AppCompatActivity {
    /**
     * These three remote files are fixed: the version and stream descriptors are XML documents
     * read with a DOM parser, and the PNG is the splash artwork.
     */
    public String Stream_URL = "http://www.stream-host.example/XML/APP/Android.xml";
    public String Version_URL = "http://www.stream-host.example/XML/APP/Version.xml";
    public String Image_URL = "http://www.stream-host.example/XML/APP/splash.png";
    /**
     * The one connection field is reassigned by both VerifyVersion and getStream.
     */
    URLConnection conn;
    /**
     * resp holds the latest server reply and is overwritten by each SOAP step before its UI-thread
     * handler reads it. refreshedToken and userId carry over from CheckDevice into the update
     * steps.
     */
    String resp, isActive, ver, streamUrl, refreshedToken, userId;
    JSONObject jObj;
    JSONArray jArray;
    SweetAlertDialog sDialog;
    ProgressDialog progress;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        session = new SessionManager(this);
        ImageView _splash_img = findViewById(R.id.splash_img);
        if (!Image_URL.isEmpty()) {
            // Disk and memory caching are both turned off, so the splash image is fetched again on
            // every launch and a changed remote image appears at once.
            Glide.with(this)
                    .load(Image_URL)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.br_tr)
                    .crossFade()
                    .into(_splash_img);
        }
        PermissionListener permissionlistener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                if (Connectivity.isConnected(SplashScreen.this)) {
                    // The slow-mobile warning is only advice; the flow below continues whether or
                    // not it is dismissed.
                    if (Connectivity.isConnectedMobile(SplashScreen.this) && !Connectivity.isConnectedFast(SplashScreen.this)) {
                        CafeBar.builder(SplashScreen.this)
                                .icon(R.drawable.wifi)
                                .theme(new CafeBarTheme.Custom(Color.parseColor("#FFF380")))
                                .content("WIFI/3G/4G Connection Is Recommended")
                                .autoDismiss(false)
                                .neutralText("OK")
                                .neutralColor(getResources().getColor(R.color.colorPrimary))
                                .onNeutral(new CafeBarCallback() {
                                    @Override
                                    public void OnClick(@NonNull CafeBar cafeBar) {
                                        cafeBar.dismiss();
                                    }
                                })
                                .show();
                    }
                    // The push token is read before the chain starts because CheckDevice compares
                    // it with the FCMId stored on the server.
                    refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    progress = new ProgressDialog(SplashScreen.this, R.style.ProTheme);
                    CircularProgressDrawable circularProgressDrawable = new CircularProgressDrawable
                            .Builder(SplashScreen.this)
                            .colors(getResources().getIntArray(R.array.gplus_colors))
                            .strokeWidth(10f)
                            .sweepSpeed(.5f)
                            .style(CircularProgressDrawable.STYLE_ROUNDED)
                            .rotationSpeed(1f)
                            .build();
                    progress.setIndeterminateDrawable(circularProgressDrawable);
                    // The user cannot dismiss the dialog. Only the update-required branch
                    // dismisses it explicitly; otherwise it stays until the activity finishes
                    // after launching the player.
                    progress.setCancelable(false);
                    progress.show();
                    // This starts the chain; every later step is started from the UI-thread
                    // callback of the step before it.
                    VerifyVersion();
                } else {
                    CafeBar.builder(SplashScreen.this)
                            .content("No Internet Connection Found!")
                            .theme(new CafeBarTheme.Custom(Color.parseColor("#F44336")))
                            .floating(false)
                            .gravity(CafeBarGravity.CENTER)
                            .autoDismiss(false)
                            .maxLines(1)
                            .neutralText("CHECK")
                            .neutralColor(Color.parseColor("#FFFFFF"))
                            .onNeutral(new CafeBarCallback() {
                                @Override
                                public void OnClick(@NonNull CafeBar cafeBar) {
                                    // Opens wireless settings and finishes, so the user has to
                                    // relaunch the app once connected.
                                    startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                                    cafeBar.dismiss();
                                    finish();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                // With a denied permission, the chain never starts and the splash screen stays up
                // showing the denied list.
                TastyToast.makeText(SplashScreen.this, "Permission Denied\n" + deniedPermissions.toString(), TastyToast.LENGTH_LONG, TastyToast.WARNING).show();

            }
        };

        new TedPermission(this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS)
                .check();
    }

    /**
     * Reads the published versionCode and compares it with the installed one. The loop overwrites
     * ver for each item, so the last item's value wins: items with 5 and then 6 leave ver as "6".
     */
    private void VerifyVersion() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(Version_URL);
                    conn = url.openConnection();
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = db.parse(conn.getInputStream());
                    NodeList nl = doc.getElementsByTagName("item");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element el = (Element) nl.item(i);
                        NodeList nlVersion = el.getElementsByTagName("versionCode");
                        Element elVersion = (Element) nlVersion.item(0);
                        ver = elVersion.getTextContent();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // This runs even if the download failed. In that case ver may still be null, the
                // comparison throws, and the catch below shows the network toast instead of
                // continuing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
                            // Quotes are stripped before parsing. For example, ver "\"12\""
                            // becomes 12, which is greater than an installed versionCode of 11, so
                            // the update dialog is shown and the chain stops here.
                            if (Integer.parseInt(ver.replace("\"", "")) > pInfo.versionCode) {
                                progress.dismiss();
                                sDialog = new SweetAlertDialog(SplashScreen.this, SweetAlertDialog.WARNING_TYPE);
                                sDialog.setTitleText("Update Available");
                                sDialog.setContentText("Update Required For This App.");
                                sDialog.setConfirmText("UPDATE");
                                sDialog.show();
                                // Confirming opens the Play Store listing for this package and
                                // closes the splash screen.
                                sDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        String appPackageName = getPackageName();
                                        try {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                        finish();
                                    }
                                });
                            } else {
                                // An equal or older published version lets start-up continue to
                                // the device lookup.
                                CheckDevice();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            TastyToast.makeText(SplashScreen.this, "Network Issue Please Try Again!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Asks the server for records matching the device IMEI. An empty result leads to registration.
     * Otherwise the session is stored and the step then depends on whether the stored push token
     * and mobile number are current.
     */
    private void CheckDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    @SuppressLint("MissingPermission") String Imei = mngr.getDeviceId();
                    CallSoap cs = new CallSoap();
                    // "7" is the same constant passed to every CallSoap call and to the login
                    // session in this class.
                    resp = cs.GetIMEINoInfo(Imei, "false", "7");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // wrap the returned array so it parses as a JSON object
                            resp = "{" + "CountList" + ":" + resp + "}";
                            // Server failures are recognised by substrings of the reply text
                            // rather than by exceptions, so these checks must run before JSON
                            // parsing.
                            if (resp.contains("java.net.SocketTimeoutException")) {
                                TastyToast.makeText(SplashScreen.this, "Network Issue Please Try Again!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                            } else if (resp.contains("Input string was not in a correct format")) {
                                TastyToast.makeText(SplashScreen.this, "Server Busy! Please Try After Some Time!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                            } else {
                                jObj = new JSONObject(resp);
                                jArray = jObj.getJSONArray("CountList");
                                // No record for this IMEI means the device is unknown and must be
                                // registered first.
                                if (jArray.length() <= 0) {
                                    RegisterDevice();
                                } else {
                                    JSONObject c = jArray.getJSONObject(0);
                                    String FcmId = c.getString("FCMId");
                                    String MobileNo = c.getString("MobileNo");
                                    userId = c.getString("UserId");
                                    // The session is saved from the first record before branching.
                                    // streamUrl is still unset on this path; getStream stores it
                                    // separately through createUrlSession.
                                    session.createLoginSession(userId, c.getString("UName"), c.getString("Password"), refreshedToken, c.getString("IMEINo"), "7", streamUrl);
                                    // If the tokens differ, only UpdateFCMId runs, and it goes
                                    // straight to getStream. The mobile-number check is then
                                    // skipped on this launch.
                                    if (FcmId.equalsIgnoreCase(refreshedToken)) {
                                        // After quotes are stripped, a stored number of "0" is
                                        // treated as missing, so the device number is sent to the
                                        // server.
                                        if (MobileNo.replace("\"", "").equalsIgnoreCase("0")) {
                                            UpdateMobileNo();
                                        } else {
                                            getStream();
                                        }
                                    } else {
                                        UpdateFCMId();
                                    }
                                }
                            }

                        } catch (Exception e) {
                            TastyToast.makeText(SplashScreen.this, "Network Issue Please Try Again!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Registers an unknown device using the first Google account name, which is passed as both the
     * user name and the password arguments, plus the IMEI, line number and push token. The insert
     * reply is handled on the UI thread.
     */
    private void RegisterDevice() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountManager manager = (AccountManager) getSystemService(Context.ACCOUNT_SERVICE);
                    if (ActivityCompat.checkSelfPermission(SplashScreen.this, Manifest.permission.GET_ACCOUNTS) != PackageManager.PERMISSION_GRANTED) {
                        // Returning here skips the UI-thread callback, so the chain stops with the
                        // progress dialog still showing.
                        return;
                    }
                    Account[] list = manager.getAccounts();
                    String uName = null;
                    // Only the first account of type com.google is used. If none exists, uName
                    // stays null and is sent as null.
                    for (Account account : list) {
                        if (account.type.equalsIgnoreCase("com.google")) {
                            uName = account.name;
                            break;
                        }
                    }
                    @SuppressLint("MissingPermission") TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    String Imei = mngr.getDeviceId();
                    @SuppressLint("MissingPermission") String Number = mngr.getLine1Number();
                    CallSoap cs = new CallSoap();
                    refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    resp = cs.InsertUser(uName, uName, Imei, Number, refreshedToken, "false", "7", "true");
                    // userId has not been set on this path, because CheckDevice assigns it only
                    // when a record exists.
                    session.createLoginSession(userId, uName, uName, refreshedToken, Imei, "7", streamUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resp.contains("java.net.SocketTimeoutException")) {
                                TastyToast.makeText(SplashScreen.this, "Network Issue Please Try Again!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                            } else if (resp.contains("Input string was not in a correct format")) {
                                TastyToast.makeText(SplashScreen.this, "Server Busy! Please Try After Some Time!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                            } else {
                                // The reply is expected to be a possibly quoted integer. For
                                // example, "\"42\"" parses to 42, which is positive, so the stream
                                // is fetched; "0" shows the raw reply as an error toast.
                                int i = Integer.parseInt(resp.replace("\"", ""));
                                if (i > 0) {
                                    getStream();
                                } else {
                                    TastyToast.makeText(SplashScreen.this, resp, TastyToast.LENGTH_LONG, TastyToast.ERROR).show();
                                }
                            }
                        } catch (Exception e) {
                            TastyToast.makeText(SplashScreen.this, "Network Issue Please Try Again!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends a freshly read push token to the server for this IMEI and user, then continues to
     * getStream only on a "true" reply.
     */
    private void UpdateFCMId() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    @SuppressLint("MissingPermission") TelephonyManager mngr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                    @SuppressLint("MissingPermission") String Imei = mngr.getDeviceId();
                    CallSoap cs = new CallSoap();
                    refreshedToken = FirebaseInstanceId.getInstance().getToken();
                    resp = cs.UpdateFCMId(Imei, refreshedToken, "7", userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resp.contains("java.net.SocketTimeoutException")) {
                                TastyToast.makeText(SplashScreen.this, "Network Issue Please Try Again!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                            } else if (resp.contains("Input string was not in a correct format")) {
                                TastyToast.makeText(SplashScreen.this, "Server Busy! Please Try After Some Time!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                            } else {
                                // Only the literal reply true, after quotes are stripped, counts
                                // as success; any other text is shown to the user as an error.
                                if (resp.replace("\"", "").equals("true")) {
                                    getStream();
                                } else {
                                    TastyToast.makeText(SplashScreen.this, resp, TastyToast.LENGTH_LONG, TastyToast.ERROR).show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the SIM's line number to the server for this IMEI and user, then continues to
     * getStream only on a "true" reply.
     */
    private void UpdateMobileNo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    @SuppressLint("MissingPermission") TelephonyManager mngr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
                    @SuppressLint("MissingPermission") String Imei = mngr.getDeviceId();
                    @SuppressLint("MissingPermission") String Number = mngr.getLine1Number();
                    // Many SIMs report no line number, so the text "N/A" is sent instead of null
                    // or an empty string.
                    if (Number == null || Number.isEmpty()) {
                        Number = "N/A";
                    }
                    CallSoap cs = new CallSoap();
                    resp = cs.UpdateMobileNo(Imei, Number, "7", userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (resp.contains("java.net.SocketTimeoutException")) {
                                TastyToast.makeText(SplashScreen.this, "Network Issue Please Try Again!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                            } else if (resp.contains("Input string was not in a correct format")) {
                                TastyToast.makeText(SplashScreen.this, "Server Busy! Please Try After Some Time!", TastyToast.LENGTH_LONG, TastyToast.CONFUSING).show();
                            } else {
                                if (resp.replace("\"", "").equals("true")) {
                                    getStream();
                                } else {
                                    TastyToast.makeText(SplashScreen.this, resp, TastyToast.LENGTH_LONG, TastyToast.ERROR).show();
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Reads IsActive and the stream URL from the stream XML; the values from the last item win. If
     * the fetch fails, both fields keep their previous values, which are null on a first run, and
     * the player still launches.
     */
    private void getStream() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(Stream_URL);
                    conn = url.openConnection();
                    DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document doc = db.parse(conn.getInputStream());
                    NodeList nl = doc.getElementsByTagName("item");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element el = (Element) nl.item(i);
                        NodeList nlActive = el.getElementsByTagName("IsActive");
                        NodeList nlUrl = el.getElementsByTagName("url");
                        Element elSt = (Element) nlActive.item(0);
                        Element elUrl = (Element) nlUrl.item(0);
                        isActive = elSt.getTextContent();
                        streamUrl = elUrl.getTextContent();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The Handler is created on the UI thread, so the launch runs there after
                        // a fixed 5000 ms pause, keeping the splash image on screen.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The stream URL is saved in the session so that screens opened
                                // later can start the stream without this activity.
                                session.createUrlSession(streamUrl);
                                Intent mainIntent = new Intent(SplashScreen.this, ExoplayerActivity.class);
                                mainIntent.putExtra("isActive", isActive);
                                mainIntent.putExtra("streamUrl", streamUrl);
                                SplashScreen.this.startActivity(mainIntent);
                                // Finishing removes the splash screen from the back stack, so Back
                                // from the player does not return here.
                                SplashScreen.this.finish();
                            }
                        }, 5000);
                    }
                });
            }
        }).start();
    }
}
