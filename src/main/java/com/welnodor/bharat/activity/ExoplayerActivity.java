package com.welnodor.bharat.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.welnodor.bharat.R;
import com.welnodor.bharat.app.SessionManager;

/**
 * Plays the stream of the streamUrl extra. While it is open the app's status is "true"
 * (running); NotificationActivity reads it before it opens the player itself.
 */
public class ExoplayerActivity extends AppCompatActivity {
    SimpleExoPlayer player;
    SessionManager session;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);
        session = new SessionManager(this);
        session.createAppStatus("true");
        player = play(this, getIntent().getStringExtra("streamUrl"));
    }

    /**
     * Plays url on the activity's player_view; ExoPlayerV2 plays through it too.
     */
    static SimpleExoPlayer play(Activity activity, String url) {
        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        player.setVideoSurfaceView(activity.findViewById(R.id.player_view));
        player.setMediaItem(MediaItem.fromUri(url));
        player.prepare();
        player.setPlayWhenReady(true);
        return player;
    }

    @Override
    protected void onDestroy() {
        player.release();
        session.createAppStatus("false");
        super.onDestroy();
    }
}
