/*
 * Loads the url from the intent into a WebView and mirrors each page title into the title bar.
 * Back first steps through the page history, and the view is destroyed with the screen. initViews
 * finds the same WebView a subclass would already have configured before calling super.
 */
package com.syraro.android.ui.other;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.syraro.android.R;
import com.syraro.android.base.SuperBaseActivity;

/**
 * A web page: the url comes in EXTRA_VALUE; EXTRA_HIDE_TOOLBAR true hides the title bar (back
 * button and page title). Links open inside the page.
 */
public class WebActivity extends SuperBaseActivity {
    protected WebView webView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initViews() {
        webView = findViewById(R.id.webView);
        TextView tvTitle = findViewById(R.id.tvTitle);
        findViewById(R.id.ivBack).setOnClickListener(v -> finish());
        if (getIntent().getBooleanExtra("EXTRA_HIDE_TOOLBAR", false)) {
            findViewById(R.id.rlTitleBar).setVisibility(View.GONE);
        }
        // A plain WebViewClient keeps followed links in this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                tvTitle.setText(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("EXTRA_VALUE"));
    }

    @Override
    public void onBackPressed() {
        // Only leaves the screen once the WebView has no earlier page to return to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Destroyed before super so the WebView stops its loading and scripts while the activity
        // is still intact.
        webView.destroy();
        super.onDestroy();
    }
}
