package com.obnovex.cloudplayer.corelibrary.activity;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.obnovex.cloudplayer.corelibrary.R;
import com.obnovex.cloudplayer.corelibrary.http.HttpUtils;

/**
 * Shows the page of the "url" extra under a title bar. The title is the "title" extra, or the
 * page's own title when the extra is missing. The back button finishes.
 */
public class AgreementWebviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tk_webview);
        TextView titleTv = findViewById(R.id.webview_title);
        findViewById(R.id.webview_back).setOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webview);
        // Links open inside this page instead of an outside browser.
        webView.setWebViewClient(new WebViewClient());
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            titleTv.setText(title);
        } else {
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String pageTitle) {
                    titleTv.setText(pageTitle);
                }
            });
        }
        webView.loadUrl(HttpUtils.serverUrl(getIntent().getStringExtra("url")));
    }
}
