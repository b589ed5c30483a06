/*
 * Shows a feedback page in a WebView that is created in code and added to a bound FrameLayout, and
 * tears that WebView down when the activity is destroyed.
 */
package com.calvotro.imoney.ui.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.imoney.R;
import com.calvotro.imoney.config.CommonApi;

public class FeedbackActivity extends SwipeBaseActivity {

    WebView webView;

    @BindView(R.id.webViewContainer)
    FrameLayout webViewContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // Binding must run before setupWebView, because setupWebView adds the WebView to
        // webViewContainer.
        ButterKnife.bind(this);
        initToolbar(getString(R.string.feedback));
        setupWebView();
    }

    private void setupWebView() {
        webView = new WebView(this);
        webView.loadUrl(CommonApi.getFeedBackApi(this));
        webViewContainer.addView(webView);
        webView.setWebViewClient(new WebViewClient());
        styleController.setToolBarStyle(toolbar, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its container before destroy is called, and the field is
        // then cleared so the activity no longer holds it.
        webViewContainer.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        webView=null;
    }
}
