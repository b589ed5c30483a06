/*
 * Builds a WebView for an activity with JavaScript, DOM storage, file access and app cache turned
 * on. Downloads go out as an ACTION_VIEW intent, and the WebViewClient is either the caller's or a
 * default one. The default client reports page titles through WebViewListener and decides
 * navigation in order: the _close query flag finishes the activity, then the listener may consume
 * the URL, then CSUrlControllerKt may block it. Before the view is made, AndroidBug5497Workaround
 * is attached to the container view: on each global layout it shrinks the container when the
 * visible window frame drops by more than a quarter of its first height, and restores it when the
 * frame grows back.
 */
package com.calvotro.clover_app.models;

import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.calvotro.clover_app.R;
import com.calvotro.clover_app.helpers.CSUrlControllerKt;

public class CSWebViewHelper {

    /**
     * shouldOverrideUrlLoading returns true to consume the URL; the return value of setTitle is
     * ignored by the default client.
     */
    public interface WebViewListener{
        boolean shouldOverrideUrlLoading(WebView webView, String url);
        boolean setTitle(String title);
    }


    /**
     * Returns null for a null activity. webViewListener is read only by the default client, so it
     * has no effect when client is non-null. parentId names the view whose height the workaround
     * adjusts.
     */
    public static WebView generateWebView(AppCompatActivity activity, int parentId, WebViewClient client, WebViewListener webViewListener) {
        if (activity == null) {
            return null;
        }

        WebView mWebView;
        // Attached on every call; when no view has parentId it registers nothing.
        AndroidBug5497Workaround.assistActivity(activity, parentId);
        try {
            mWebView = new WebView(activity);
        }catch (Exception e){
            // If building the WebView from the activity throws, it is retried once with a context
            // made from an empty Configuration.
            mWebView=new WebView(activity.createConfigurationContext(new Configuration()));
        }
        mWebView.setWebChromeClient(new WebChromeClient());
        WebSettings webSetting = mWebView.getSettings();

        //让WebView支持JavaScript脚本
        webSetting.setJavaScriptEnabled(true);

        //设置DOM storage API是否可用,多数时候都需要打开这个功能：
        webSetting.setDomStorageEnabled(true);
        //启用或禁用WebView中的文件访问
        webSetting.setAllowFileAccess(true);
        //启用或禁用应用程序缓存api
        webSetting.setAppCacheEnabled(true);
        // 使用广角适配
        webSetting.setUseWideViewPort(true);

        // 支持https
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an HTTPS page load some insecure subresources; the setting
            // exists only from API 21.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Every download is passed to whichever app handles ACTION_VIEW for its URL; user
                // agent, MIME type and length are not used.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setData(Uri.parse(url));
                activity.startActivity(intent);//启动浏览器
            }
        });

        // 浏览使用
        if (client != null) {
            mWebView.setWebViewClient(client);
        } else {
            //设置WebViewClient类
            mWebView.setWebViewClient(new WebViewClient() {
                // Title flow: the generic placeholder when a page starts, then the page's own
                // title on finish or on either error callback.
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    if (null != webViewListener) {
                        webViewListener.setTitle(view.getTitle());
                    }
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    if (null != webViewListener) {
                        webViewListener.setTitle(activity.getString(R.string.cs_title_webview));
                    }
                }

                @Override
                public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
                    super.onReceivedError(webView, webResourceRequest, webResourceError);
                    if (null != webViewListener) {
                        webViewListener.setTitle(webView.getTitle());
                    }
                }

                @Override
                public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                    super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                    if (null != webViewListener) {
                        webViewListener.setTitle(webView.getTitle());
                    }
                }

                @Override
                public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                    super.onReceivedSslError(view, handler, error);
                }

                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                    Uri uri = webResourceRequest.getUrl();

                    if (uri != null) {
                        // getBooleanQueryParameter treats a missing parameter as false, the values
                        // "false" and "0" (any case) as false, and any other value as true, so
                        // "?_close=1" or "?_close=yes" finishes the activity and loads nothing.
                        boolean close = uri.getBooleanQueryParameter("_close", false);
                        if (close) {
                            activity.finish();
                            return true;
                        }

                        // The listener is asked only after the close check, so it never sees a
                        // _close URL.
                        if (null != webViewListener) {
                            if (webViewListener.shouldOverrideUrlLoading(webView, uri.toString())) {
                                return true;
                            }
                        }

                        // Returning true stops the WebView from loading a URL that
                        // CSUrlControllerKt rejects.
                        if (!CSUrlControllerKt.shouldOpenUrlInApp(webView.getContext(), uri.toString())) {
                            return true;
                        }
                    }

                    // The base WebViewClient returns false here, so the WebView loads the URL
                    // itself.
                    return super.shouldOverrideUrlLoading(webView, webResourceRequest);
                }

            });
        }
        return mWebView;
    }

    public static class AndroidBug5497Workaround {
        // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.
        public static void assistActivity(AppCompatActivity activity, int parentId) {
            // The instance is reached only through its layout listener and lifecycle observer.
            new AndroidBug5497Workaround(activity, parentId);
        }

        private View mParentView;
        private ViewGroup.LayoutParams parentLayoutParams;
        /**
         * The parent's measured height at the first global layout; zero means not yet taken. It is
         * the baseline for the quarter threshold and for restoring height.
         */
        private int usableHeightInit;
        private ViewTreeObserver.OnGlobalLayoutListener mListener;

        private AndroidBug5497Workaround(AppCompatActivity activity, int parentId) {
            mParentView = activity.findViewById(parentId);
            // Without the parent view, no listener or observer is registered.
            if (null == mParentView) {
                return;
            }

            mListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Captured on the first layout pass, because the measured height is still 0
                    // before the view has been measured.
                    if (0 == usableHeightInit) {
                        usableHeightInit = mParentView.getMeasuredHeight();
                    }
                    possiblyResizeChildOfContent();
                }
            };

            // The same LayoutParams object is changed in place later; requestLayout applies the
            // new height.
            parentLayoutParams = mParentView.getLayoutParams();

            // Registration is posted to the view's message queue, so it runs on the UI thread
            // after the current work.
            mParentView.post(new Runnable() {
                @Override
                public void run() {
                    mParentView.getViewTreeObserver().addOnGlobalLayoutListener
                            (mListener);
                }
            });

            activity.getLifecycle().addObserver(new LifecycleObserver() {

                // Removing the listener on destroy stops layout callbacks that touch views of the
                // destroyed activity.
                @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
                void onDestroy() {
                    if (mParentView != null && mListener != null) {
                        mParentView.getViewTreeObserver().removeOnGlobalLayoutListener
                                (mListener);
                    }
                    mListener = null;
                }
            });
        }

        /**
         * Visible frame height from the previous layout; zero means no sample yet.
         */
        private int rootViewVisibleHeightPrevious;

        private int computeUsableHeight() {
            Rect r = new Rect();
            // Fills r with the window's visible region, which shrinks when something covers part
            // of the window.
            mParentView.getWindowVisibleDisplayFrame(r);

            //这里用 r.bottom - r.top
            return r.height();
        }

        private void possiblyResizeChildOfContent() {
            int usableHeightNow = computeUsableHeight();
            // The first call only records a baseline and does not resize.
            if (0 == rootViewVisibleHeightPrevious) {
                rootViewVisibleHeightPrevious = usableHeightNow;
                return;
            }
            if (rootViewVisibleHeightPrevious == usableHeightNow) {
                return;
            }
            // Example with usableHeightInit 1800: previous 1800 and now 1000 gives a change of
            // 800, more than 450, so height becomes 1000; later now 1800 gives -800, less than
            // -450, so height returns to 1800. A change between -450 and 450 keeps the height but
            // still updates the previous value.
            int usableHeightChange = rootViewVisibleHeightPrevious - usableHeightNow;
            // 变化需要大于初始距离的1/4
            if (usableHeightChange > usableHeightInit / 4) { // keyboard probably just became visible
                parentLayoutParams.height = usableHeightInit - usableHeightChange;
            }
            if (usableHeightChange < -usableHeightInit / 4) { // keyboard probably just became hidden
                parentLayoutParams.height = usableHeightInit;
            }
            mParentView.requestLayout();
            rootViewVisibleHeightPrevious = usableHeightNow;
        }
    }
}
