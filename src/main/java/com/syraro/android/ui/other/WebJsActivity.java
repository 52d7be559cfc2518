package com.syraro.android.ui.other;

import com.syraro.android.R;

/**
 * The act page of a remote session: the web page of WebActivity with JavaScript and DOM storage on.
 */
public class WebJsActivity extends WebActivity {
    @Override
    protected void initViews() {
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        super.initViews();
    }
}
