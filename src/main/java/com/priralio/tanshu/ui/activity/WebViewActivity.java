/*
 * Shows one web page under the shared toolbar. BaseActivity.goWeb starts it with loading turned
 * off.
 */
package com.priralio.tanshu.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priralio.tanshu.R;
import com.priralio.tanshu.base.BaseActivity;
import com.priralio.tanshu.util.LoadDialogUtils;

/**
 * Shows the page of the "extra_url" extra under the "extra_title" title. With "is_show_loading"
 * the loading dialog stays until the page has loaded.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initToolBar(findViewById(R.id.toolbar), getIntent().getStringExtra("extra_title"));
        WebView webView = findViewById(R.id.web_view);
        // A WebViewClient is set only here, so the closing callback exists only when a dialog was
        // shown; otherwise the WebView keeps its default client.
        if (getIntent().getBooleanExtra("is_show_loading", false)) {
            LoadDialogUtils.showLoadingDialog(this);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    LoadDialogUtils.closeDialog();
                }
            });
        }
        // Loading starts after the client is set, so onPageFinished is already being listened for
        // when the page finishes.
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
