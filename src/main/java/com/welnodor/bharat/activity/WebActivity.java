/*
 * Builds a WebView as the whole content view and loads into it the url kept in SessionManagerV2
 * under KEY_URL, as createUrlSession stores it.
 */
package com.welnodor.bharat.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

import com.welnodor.bharat.app.SessionManagerV2;

/**
 * Shows the url that SessionManagerV2 keeps in one WebView.
 */
public class WebActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(new SessionManagerV2(this).getUrl().get(SessionManagerV2.KEY_URL));
    }
}
