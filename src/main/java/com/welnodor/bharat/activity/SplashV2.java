/*
 * Shows a splash image downloaded fresh on every launch, asks for the phone-state and accounts
 * permissions, then decides where to go once the permission library reports back. After a grant it
 * checks connectivity. With no connection it offers wireless settings and closes. With a
 * connection it may warn about a slow mobile link, then either shows a one-time privacy prompt or
 * waits five seconds and opens ExoPlayerV2. The privacy flag is kept in SessionManagerV2, so the
 * prompt returns until one of its buttons has been pressed once. A separate helper can read an XML
 * feed on a worker thread and pick the next screen from its "activity" value.
 */
package com.welnodor.bharat.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.crashlytics.android.Crashlytics;
import com.danimahardhika.cafebar.CafeBar;
import com.danimahardhika.cafebar.CafeBarCallback;
import com.danimahardhika.cafebar.CafeBarGravity;
import com.danimahardhika.cafebar.CafeBarTheme;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.welnodor.bharat.R;
import com.welnodor.bharat.app.SessionManagerV2;
import com.welnodor.bharat.others.Connectivity;
import com.sdsmdg.tastytoast.TastyToast;

import io.fabric.sdk.android.Fabric;

import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SplashV2 extends AppCompatActivity {
    ProgressDialog progress;
    /**
     * Holds the last "activity" text read by GetActivity. It is written on the worker thread and
     * read afterwards on the UI thread, and it stays null until a read succeeds.
     */
    String activity;
    /**
     * Assigned in onCreate before the permission request starts, so the isPrivacy and
     * createisPrivacy calls in the listener find it set.
     */
    SessionManagerV2 session;
    public String Stream_URL = "http://media.example/XML/CVO/Android.xml";
    public String Version_URL = "http://media.example/XML/CVO/Version.xml";
    public String Image_URL = "http://media.example/XML/BHARAT/splash.png";
    /**
     * Set by GetActivity's worker thread to the open connection for Stream_URL.
     */
    URLConnection conn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_v2);
        session = new SessionManagerV2(SplashV2.this);
        // Crash reporting is initialised before the permission flow, so failures in the callbacks
        // below are also reported.
        Fabric.with(SplashV2.this, new Crashlytics());
        ImageView _splash_img = findViewById(R.id.splash_img);
        // An empty Image_URL skips the download and leaves whatever image the layout itself gives
        // splash_img.
        if (!Image_URL.isEmpty()) {
            // Disabling the disk cache, skipping the memory cache and using a signature from the
            // current time together force a new download on each launch. br_tr shows until the
            // image arrives, then it cross-fades in.
            Glide.with(SplashV2.this).load(Image_URL)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                    .skipMemoryCache(true)
                    .placeholder(R.drawable.br_tr)
                    .crossFade()
                    .into(_splash_img);
        }

        // All navigation starts from these callbacks, which fire only after TedPermission.check()
        // below finishes, so the splash stays up until the user answers the permission prompt.
        PermissionListener permissionlistener = new PermissionListener() {

            @Override
            public void onPermissionGranted() {

                if (Connectivity.isConnected(SplashV2.this)) {
                    // The warning appears only on a mobile link that Connectivity reports as not
                    // fast. It does not auto-dismiss, but it does not block the navigation below
                    // either.
                    if (Connectivity.isConnectedMobile(SplashV2.this) && !Connectivity.isConnectedFast(SplashV2.this)) {
                        CafeBar.builder(SplashV2.this)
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

                    // isPrivacy defaults to false, so the dialog shows on first run. Both buttons
                    // store true, so later launches take the else branch.
                    if (!session.isPrivacy()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(SplashV2.this);
                        // Without this, back or an outside touch could close the dialog without
                        // storing the flag and without starting any screen.
                        builder.setCancelable(false);
                        builder.setTitle("Privacy & Policy");
                        builder.setMessage("Click OK Check Our Privacy & Policy!");
                        builder.setPositiveButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Yes opens the policy page through ACTION_VIEW, records
                                        // acceptance and finishes the splash without opening
                                        // ExoPlayerV2. The next launch then takes the delayed
                                        // path.
                                        startActivity(new Intent(Intent.ACTION_VIEW,
                                                Uri.parse("http://policy-site.example/policy.aspx")));
                                        session.createisPrivacy(true);
                                        SplashV2.this.finish();
                                    }
                                });

                        builder.setNegativeButton("CONTINUE", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                session.createisPrivacy(true);
                                // CONTINUE waits 5000 ms, then starts ExoPlayerV2. Finishing the
                                // splash keeps back from returning to it.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This method will be executed once the timer is over
                                        // Start your app main activity
                                        Intent mainIntent = new Intent(SplashV2.this, ExoPlayerV2.class);
                                        startActivity(mainIntent);
                                        SplashV2.this.finish();
                                    }
                                }, 5000);

                            }
                        });

                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        // When the privacy step was done before, this uses the same 5000 ms delay
                        // and target as CONTINUE.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This method will be executed once the timer is over
                                // Start your app main activity
                                Intent mainIntent = new Intent(SplashV2.this, ExoPlayerV2.class);
                                startActivity(mainIntent);
                                SplashV2.this.finish();
                            }
                        }, 5000);
                    }
                } else {
                    // With no connection this shows a centred, non-floating bar that stays until
                    // pressed. CHECK opens wireless settings and finishes the splash, so the app
                    // must be launched again after connecting.
                    CafeBar.builder(SplashV2.this)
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

                // A denial only shows a toast listing the denied permissions. Nothing navigates,
                // so the activity stays on the splash.
                TastyToast.makeText(SplashV2.this, "Permission Denied\n" + deniedPermissions.toString(), TastyToast.LENGTH_LONG, TastyToast.WARNING).show();
            }
        };

        // Both permissions are requested in one check. The denied message text is shown by the
        // library when the user rejects, and the outcome is then sent to the listener above.
        new TedPermission(SplashV2.this)
                .setPermissionListener(permissionlistener)
                .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS)
                .check();


    }

    /**
     * Reads Stream_URL on a new thread, because Android does not allow network calls on the main
     * thread. It parses the response as XML, takes the text of the first activity element inside
     * each item, and then routes to a screen from the UI thread.
     */
    private void GetActivity() {
        new Thread(new Runnable() {
            public void run() {
                try {
                    URL url = new URL(Stream_URL);
                    conn = url.openConnection();
                    DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                    Document document = builder.parse(conn.getInputStream());
                    NodeList nodes = document.getElementsByTagName("item");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element element = (Element) nodes.item(i);
                        Element elActivity = (Element) element.getElementsByTagName("activity").item(0);
                        // Each pass overwrites activity, so the last item wins. For example, items
                        // holding "1" and then "2" leave "2", which later routes to WebActivity.
                        activity = elActivity.getTextContent();

                    }

                } catch (Exception e) {
                    // A connect or parse failure is only printed. Control still reaches the UI
                    // step with activity unchanged, which is null on a first failure and so routes
                    // to SplashScreen.
                    e.printStackTrace();
                }
                // Posting to the UI thread is needed because new Handler() binds to the calling
                // thread's looper, and the worker thread has none.
                SplashV2.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // "1" opens ExoPlayerV2, "2" opens WebActivity, and any other value opens
                        // SplashScreen, each after 2000 ms. Calling equalsIgnoreCase on the
                        // literal means a null activity just fails the match.
                        if ("1".equalsIgnoreCase(activity)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mainIntent = new Intent(SplashV2.this, ExoPlayerV2.class);
                                    startActivity(mainIntent);
                                    SplashV2.this.finish();
                                }
                            }, 2000);
                        } else if ("2".equalsIgnoreCase(activity)) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mainIntent = new Intent(SplashV2.this, WebActivity.class);
                                    startActivity(mainIntent);
                                    SplashV2.this.finish();
                                }
                            }, 2000);
                        } else {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Intent mainIntent = new Intent(SplashV2.this, SplashScreen.class);
                                    startActivity(mainIntent);
                                    SplashV2.this.finish();
                                }
                            }, 2000);
                        }
                    }

                });

            }


        }).start();


    }
}
