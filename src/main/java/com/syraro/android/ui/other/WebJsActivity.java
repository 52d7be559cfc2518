package com.syraro.android.ui.other;

import android.webkit.JavascriptInterface;

import com.syraro.android.AppConstants;
import com.syraro.android.R;
import com.syraro.android.base.MessageEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * The act page of a remote session: the web page of WebActivity with JavaScript and DOM storage on.
 * The page calls android.shock() to hand the act on to the partner (MessageEvent ACT_EVENT/ACT_REPLAY).
 */
public class WebJsActivity extends WebActivity {
    @Override
    protected void initViews() {
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void shock() {
                EventBus.getDefault().post(new MessageEvent(AppConstants.ACT_EVENT, AppConstants.ACT_REPLAY));
            }
        }, "android");
        super.initViews();
    }
}
