/*
 * Shows the image at the img extra's url in full_img through Glide, with br_tr as placeholder
 * until it loads, and the msg extra's text in full_msg.
 */
package com.welnodor.bharat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welnodor.bharat.R;

/**
 * A notification's image (extra img) full screen, with its message (extra msg).
 */
public class FullScreenActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        Intent i = getIntent();
        // Glide loads off the main thread, so full_img first holds the placeholder and gets the
        // image later.
        Glide.with(this)
                .load(i.getStringExtra("img"))
                .placeholder(R.drawable.br_tr)
                .into((ImageView) findViewById(R.id.full_img));
        ((TextView) findViewById(R.id.full_msg)).setText(i.getStringExtra("msg"));
    }
}
