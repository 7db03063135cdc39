/*
 * Shows a web page in a WebView under a title bar. Callers use the static startActivity, which
 * puts the link and title into intent extras that initUI reads back.
 */
package com.meldatra.app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewActivity extends BaseActivity {

    private static final String KEY_LINK = "LINK";
    private static final String KEY_TITLE = "TITLE";

    /**
     * The context is cast to AppCompatActivity to turn off the open animation with transitions of
     * 0, so it must be an AppCompatActivity.
     */
    public static void startActivity(Context context, String link, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(KEY_LINK, link);
        intent.putExtra(KEY_TITLE, title);
        context.startActivity(intent);
        ((AppCompatActivity) context).overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        initUI();
    }

    /**
     * The activity is the shared click listener registered in initUI. The back image behaves the
     * same as the system back button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    private void initUI() {
        findViewById(R.id.imgBack).setOnClickListener(this);
        String link = getIntent().getStringExtra(KEY_LINK);

        WebView webview = findViewById(R.id.webview);
        webview.getSettings().setLoadsImagesAutomatically(true);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The page comes from the LINK extra, loaded with JavaScript on and images loaded
        // automatically.
        webview.loadUrl(link);

        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra(KEY_TITLE));

    }
}
