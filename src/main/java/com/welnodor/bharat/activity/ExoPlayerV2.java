/*
 * Fetches an XML list from Stream_URL on a worker thread and takes the text of an item's url
 * element. It then posts back to the main thread, stores that url in SessionManagerV2 and hands it
 * to ExoplayerActivity.play, which builds a player on this activity's player_view. The player
 * field is set only after that fetch, so onDestroy checks it for null. Stream_URL is a public
 * field read only when the thread runs, so it can be changed after construction and before
 * onCreate.
 */
package com.welnodor.bharat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.welnodor.bharat.R;
import com.welnodor.bharat.app.SessionManagerV2;

import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The V2 player: reads the stream's url from the stream XML, keeps it in SessionManagerV2 and
 * plays it as ExoplayerActivity does.
 */
public class ExoPlayerV2 extends AppCompatActivity {
    public String Stream_URL = "http://media.example/XML/CVO/Android.xml";
    String streamUrl;
    SessionManagerV2 session;
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exoplayer);
        session = new SessionManagerV2(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                            .parse(new URL(Stream_URL).openConnection().getInputStream());
                    NodeList nl = doc.getElementsByTagName("item");
                    for (int i = 0; i < nl.getLength(); i++) {
                        Element el = (Element) nl.item(i);
                        // Each item overwrites streamUrl, so with several items the last one's url
                        // wins. An item with no url element makes item(0) null and throws here,
                        // and the catch ends the loop.
                        streamUrl = el.getElementsByTagName("url").item(0).getTextContent();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // isFinishing keeps a player from being built for an activity that started
                        // closing before the fetch ended.
                        if (streamUrl != null && !isFinishing()) {
                            session.createUrlSession(streamUrl);
                            player = ExoplayerActivity.play(ExoPlayerV2.this, streamUrl);
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        if (player != null) {
            player.release();
        }
        super.onDestroy();
    }
}
