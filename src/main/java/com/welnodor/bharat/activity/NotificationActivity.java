/*
 * Shows one notification's title, message and optional image, which arrive as the intent extras
 * "ttl", "msg" and "img", and lets the user open the image full screen or share it. If there is an
 * image, sharing runs ShareTask: it downloads the image through Glide off the main thread, then
 * passes a FileProvider content URI to a send chooser. Without an image, the title and message are
 * shared as plain text. The stream URL saved in SessionManager is read at creation so that
 * onBackPressed can reopen ExoplayerActivity when the session says the app is not running.
 */
package com.welnodor.bharat.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnodor.bharat.R;
import com.welnodor.bharat.app.SessionManager;

import java.io.File;
import java.util.HashMap;

public class NotificationActivity extends AppCompatActivity {
    /**
     * These values are set once in onCreate and read later by the click listeners, by
     * onBackPressed and by ShareTask's share step.
     */
    String msg, ttl, imgUri, streamUrl;
    TextView _title, _msg;
    ImageView _imgView;
    ImageButton _shareBtn;
    SessionManager session;
    HashMap<String, String> app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        setTitle(Html.fromHtml("<font color='#FF6600'>Demo News</font>"));
        ImageButton _fullScr = findViewById(R.id.full_screen);
        session = new SessionManager(this);
        // The stream URL is captured here rather than on back press, so the relaunch in
        // onBackPressed uses the value stored when this screen opened.
        app = session.getUrl();
        streamUrl = app.get("url");
        _imgView = findViewById(R.id.placeholder);
        _shareBtn = findViewById(R.id.shareBtn);
        _title = findViewById(R.id.textView);
        _msg = findViewById(R.id.textView2);
        Intent i = getIntent();
        ttl = i.getStringExtra("ttl");
        msg = i.getStringExtra("msg");
        imgUri = i.getStringExtra("img");
        // An empty "img" extra means a text-only notification: the full-screen button is hidden
        // and sharing falls back to plain text.
        if (!imgUri.isEmpty()) {
            Glide.with(this)
                    .load(imgUri)
                    .placeholder(R.drawable.br_tr)
                    .into(_imgView);
            _fullScr.setVisibility(View.VISIBLE);
        } else {
            _fullScr.setVisibility(View.GONE);
        }
        _title.setText(ttl);
        _msg.setText(msg);

        _fullScr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This repeats the check because the listener reads the field when clicked, not
                // when it was attached.
                if (!imgUri.isEmpty()) {
                    Intent i = new Intent(NotificationActivity.this, FullScreenActivity.class);
                    i.putExtra("img", imgUri);
                    i.putExtra("msg", msg);
                    startActivity(i);
                }
            }
        });
        _shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!imgUri.isEmpty()) {
                    // ShareTask is an inner class, so its share step reads this activity's msg as
                    // the share text.
                    new ShareTask(NotificationActivity.this).execute(imgUri);
                } else {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.setType("text/plain");
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, ttl);
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, msg);
                    startActivity(Intent.createChooser(sharingIntent, "Share"));
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After finishing, the session's app status is checked. Boolean.parseBoolean returns false
        // for null or any value other than "true" (ignoring case), so a missing "Running" flag
        // counts as not running.
        finish();
        app = session.getAppStatus();
        if (!Boolean.parseBoolean(app.get("Running"))) {
            // The player is reopened only when a stream URL was stored. It is passed "false" as
            // isActive, while the splash screen passes the server's value.
            if (!streamUrl.isEmpty()) {
                Intent i = new Intent(NotificationActivity.this, ExoplayerActivity.class);
                i.putExtra("isActive", "false");
                i.putExtra("streamUrl", streamUrl);
                startActivity(i);
            }
        }
    }

    private class ShareTask extends AsyncTask<String, Void, File> {
        private final Context context;

        public ShareTask(Context context) {
            this.context = context;
        }

        /**
         * Returns the downloaded file, or null when the URL is null or Glide throws for any
         * reason. A null result makes onPostExecute do nothing.
         */
        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            if (url != null) {
                try {
                    // download the image at its original size
                    return Glide.with(context)
                            .load(url)
                            .downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE)
                            .get();
                } catch (Exception e) {
                    return null;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result != null) {
                File file = result.getAbsoluteFile();
                // The authority is the package name plus ".share". FileProvider resolves the file
                // against the provider registered under that authority and throws if none covers
                // the file's path.
                Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".share", file);
                share(uri);
            }
        }

        private void share(Uri result) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            // The stream is declared as image/jpeg, and the notification message goes along as
            // EXTRA_TEXT beside the image.
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_SUBJECT, "Shared image");
            intent.putExtra(Intent.EXTRA_TEXT, msg);
            intent.putExtra(Intent.EXTRA_STREAM, result);
            context.startActivity(Intent.createChooser(intent, "Share image"));
        }
    }
}
