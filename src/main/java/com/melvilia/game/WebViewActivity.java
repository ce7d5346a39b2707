/*
 * Shows the page named by the "webUrl" extra in one visible WebView, with a second, hidden WebView
 * that takes over payment and order pages. onCreate builds both views in a fixed order, and they
 * share the layout container, the main-looper handler, the extra-headers map and the timing
 * fields. The main view's client sends some payment and order URLs into the hidden view and hands
 * chat-scheme links to other apps by ACTION_VIEW. The hidden view's client hands payment schemes
 * on to outside apps the same way. A 30 s timer on the handler watches a diverted payment load; if
 * it fires, the hidden page's error text is read and shown as a toast.
 */
package com.melvilia.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.game.utils.LoadingUtils;
import com.melvilia.game.utils.ToastUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public final class WebViewActivity extends Activity {

    private WebView webView;

    /**
     * Companion view set to GONE and added after webView in the same layout; it only loads URLs
     * diverted from webView, and this class never makes it visible.
     */
    private WebView payWebView;

    private RelativeLayout webViewLayout;

    private View backLayout;

    private View topLayout;

    private View kefuLayout;

    private TextView titleTv;

    private Activity activity;

    private String webUrl;

    /**
     * Wall-clock ms taken when the last tenpay URL was diverted; it is read only to log the
     * elapsed time once the pay scheme arrives.
     */
    private long time;

    /**
     * Bound to the main looper so the timeout runnable runs on the UI thread, where WebView calls
     * must be made.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Built on the first diverted tenpay URL and then reused, so removeCallbacks with this same
     * instance can cancel the pending timeout.
     */
    private Runnable timeoutRunnable;
    
    /**
     * Sent only with tenpay loads in payWebView; its one entry is the Referer built from the start
     * URL.
     */
    private Map<String, String> extraHeaders = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dy_webview_activity);
        activity = this;
        webUrl = getIntent().getStringExtra("webUrl");
        // initView must run first because both WebView builders add to webViewLayout, and both
        // views must exist before initData loads a page and initListener attaches their clients.
        initView();
        initWebView();
        initPayWebView();
        initData();
        initListener();
    }

    @Override
    protected void onDestroy() {
        // Pending callbacks are dropped first so the 30 s timeout cannot call into payWebView
        // after it is destroyed.
        handler.removeCallbacksAndMessages(null);
        webViewLayout.removeAllViews();
        webView.destroy();
        payWebView.destroy();
        super.onDestroy();
    }

    private void initView() {
        kefuLayout = findViewById(R.id.kefu_layout);
        titleTv = findViewById(R.id.title_tv);
        backLayout = findViewById(R.id.back_layout);
        topLayout = findViewById(R.id.top_layout);

        webViewLayout = findViewById(R.id.dy_web_view_layout);
        // Clears any inflated children so the two WebViews added next are the only ones: webView
        // first, then payWebView.
        webViewLayout.removeAllViews();
    }

    private void initData() {
        webView.loadUrl(webUrl);
        // Set after the load has started, which is enough because only later tenpay loads read
        // extraHeaders; if the URL can't be parsed, the Referer value is null.
        extraHeaders.put("Referer", getHostByUrl(webUrl));
    }

    private void initWebView() {
        webView = new WebView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(params);
        webViewLayout.addView(webView);

        setDefaultWebSettings(webView);

    }

    private void initPayWebView() {
        payWebView = new WebView(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        payWebView.setLayoutParams(params);
        payWebView.setVisibility(View.GONE);
        webViewLayout.addView(payWebView);

        setDefaultWebSettings(payWebView);
        // Exposes showToast as window.dysdk to pages in payWebView only; the script injected on
        // timeout calls it. JavaScript bridge methods run on a WebView background thread, hence
        // the hop to the UI thread before the toast.
        payWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void showToast(final String text) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShort(text);
                    }
                });
            }
        }, "dysdk");
        payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                Log.i("json", "web url = " + url);
                // Any navigation in the pay view ends the loading dialog that was shown when the
                // load was diverted.
                LoadingUtils.hideLoading();
                // The wap-pay scheme cancels the pending timeout and is opened by ACTION_VIEW in a
                // new task. If no app handles it, startActivity throws, and the catch shows a
                // toast asking the user to install one. Returning true keeps the WebView from
                // trying to load the scheme itself.
                if (url.startsWith("weixin://wap/pay")) {
                    Log.i("json", "request = " + (System.currentTimeMillis() - time));
                    try {
                        payWebView.loadUrl("");
                        if (timeoutRunnable != null) {
                            handler.removeCallbacks(timeoutRunnable);
                        }
                        final Intent intent = new Intent();
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showShort("请先安装微信！");
                    }
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay:")) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Intent intent = new Intent();
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(url));
                                startActivity(intent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastUtils.showShort("请先安装该软件");
                            }
                        }
                    });
                    return true;
                }
                // Every other URL falls through to the default handling, and the pay view loads it
                // itself.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    // 获取带协议头的HOST
    private String getHostByUrl(String urlString) {
        try {
            URL url = new URL(urlString);
            return url.getProtocol() + "://" + url.getHost();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private void initListener() {
        backLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        topLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the top bar scrolls the page back to its start.
                webView.scrollTo(0, 0);
            }
        });

        kefuLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        kefuLayout.setVisibility(View.GONE);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title replaces the header text each time one arrives.
                titleTv.setText(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every page start shows the dialog, and onPageFinished or onReceivedError hides
                // it. LoadingUtils keeps only one dialog, so repeated starts replace it rather
                // than stack.
                LoadingUtils.showLoading(getActivity());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // A tenpay URL records the start time, shows the dialog and loads in payWebView
                // with the Referer header. It also arms the timeout for 1000 * 30 = 30000 ms.
                // removeCallbacks before postDelayed keeps at most one timeout pending, so a
                // second diverted URL restarts the 30 s rather than adding a second timer.
                if (url.startsWith("https://wx.tenpay.com")) {
                    time = System.currentTimeMillis();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtils.showLoading(getActivity(), "正在加载");
                            payWebView.loadUrl(url, extraHeaders);

                            if (timeoutRunnable == null) {
                                timeoutRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // On timeout the dialog is closed, the pay load is
                                        // stopped, and a script reads the innerText of the element
                                        // with id '111' and passes it to dysdk.showToast. If the
                                        // element is missing, the script fails in the page and no
                                        // toast appears; empty text is skipped by ToastUtils.
                                        LoadingUtils.hideLoading();
                                        payWebView.stopLoading();
                                        payWebView.loadUrl("javascript:var text = document.getElementById('111').innerText;window.dysdk.showToast(text);");
                                    }
                                };
                            }
                            handler.removeCallbacks(timeoutRunnable);
                            handler.postDelayed(timeoutRunnable, 1000 * 30);
                        }
                    });
                    return true;
                } else if (url.contains("wap.melvilia.com/index.php/game_order/iframe")
                        || url.contains("wap.melvilia.com/index.php/coin_order/iframe")) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingUtils.showLoading(getActivity(), "正在加载");
                            payWebView.loadUrl(url);
                        }
                    });

                    return true;
                } else if (url.startsWith("mqqwpa://im/chat")) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Intent i = new Intent();
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                i.setAction(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            } catch (Exception e) {
                                e.printStackTrace();
                                if (url.startsWith("mqqwpa://im/chat")) {
                                    ToastUtils.showShort("请先安装QQ！");
                                } else {
                                    ToastUtils.showShort("请先安装微信！");
                                }
                            }
                        }
                    });
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                // The default WebViewClient handling cancels the request, so pages with
                // certificate errors do not load.
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Hides the dialog so a failed load does not leave it on screen.
                LoadingUtils.hideLoading();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LoadingUtils.hideLoading();
            }
        });

        // Downloads are not saved here; the URL is passed by ACTION_VIEW to whatever app handles
        // it.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });
    }

    /**
     * Returns the activity stored in onCreate; the anonymous clients use it because inside them
     * "this" is the inner class.
     */
    public Activity getActivity() {
        return activity;
    }



    /**
     * Applied to both views, so they share JavaScript, DOM storage, no-cache loading and fixed
     * layout behaviour.
     */
    public static void setDefaultWebSettings(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(false);
        webSettings.setPluginState(WebSettings.PluginState.ON);

        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
        webSettings.setAppCachePath(webView.getContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);


        // 100 keeps page text at its own size whatever the system font scale is.
        webSettings.setTextZoom(100);
        webSettings.setBlockNetworkImage(false);
        // setMixedContentMode exists only from LOLLIPOP on; compatibility mode lets an HTTPS page
        // load some HTTP subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }


    }

    public static void launch(Context context, String url) {
        final Intent intent = new Intent(context, WebViewActivity.class);
        // The key must match the one read in onCreate.
        intent.putExtra("webUrl", url);
        context.startActivity(intent);
    }

}
