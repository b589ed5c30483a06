/*
 * Shows one URL in a WebView built by CSWebViewHelper and added to a FrameLayout, with the toolbar
 * title taken from the launching intent. start() builds that intent, and onDestroy detaches and
 * destroys the WebView.
 */
package com.calvotro.imoney.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calvotro.clover_app.models.CSWebViewHelper;
import com.calvotro.imoney.R;

public class WebViewActivity extends SwipeBaseActivity{
    @BindView(R.id.web_view_container)
    FrameLayout webViewContainer;
    WebView webView;
    String url;
    String title;

    public static void start(Context from, String url){
        // A null url launches nothing.
        if(url == null){
            return ;
        }
        Intent intent = new Intent(from, WebViewActivity.class);
        intent.putExtra("ARG_URL", url);
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if(!(from instanceof Activity)){
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        ButterKnife.bind(this);
        // start() never puts ARG_TITLE, so a screen opened through it gets a null title.
        title = getIntent().getStringExtra("ARG_TITLE");
        url = getIntent().getStringExtra("ARG_URL");
        setToolbarTitle(title);
        initWebView();
    }

    private void initWebView(){
        webView = CSWebViewHelper.generateWebView(this, R.id.web_view_container,
                new WebViewClient(), null);
        webView.loadUrl(url);
        webViewContainer.addView(webView);
        styleController.setToolBarStyle(toolbar, 1);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // The WebView is removed from its container before destroy(), and the field is cleared
        // afterwards.
        webViewContainer.removeAllViews();
        webView.removeAllViews();
        webView.destroy();
        webView = null;
    }
}
