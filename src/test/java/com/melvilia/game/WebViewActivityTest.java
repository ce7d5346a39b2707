/*
 * Exercises WebViewActivity through the clients it installs on its two WebViews. Calling
 * shouldOverrideUrlLoading, onPageStarted and the download listener directly stands in for a real
 * page navigating. It checks which URLs go to other apps, to the pay view or to a toast when no
 * app can take them, and how the loading dialog and the 30-second pay timeout react.
 */
package com.melvilia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private static final String PAGE = "https://wap.melvilia.com/index.php/game/list";

    private WebViewActivity activity;
    private WebView webView;
    private WebView payWebView;

    /**
     * Each test gets a fresh activity opened on PAGE through the webUrl extra. The layout holds
     * the browsing view first and the pay view second, and every test depends on that order.
     */
    @Before
    public void open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("webUrl", PAGE);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        RelativeLayout pages = activity.findViewById(R.id.dy_web_view_layout);
        webView = (WebView) pages.getChildAt(0);
        payWebView = (WebView) pages.getChildAt(1);
    }

    /**
     * Returns true when the client took over the URL, meaning the WebView will not load it itself.
     * Idling the main looper then runs anything the client posted, such as a toast.
     */
    private boolean openLink(WebView view, String url) {
        boolean taken = shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
        shadowOf(Looper.getMainLooper()).idle();
        return taken;
    }

    /**
     * With checkActivities on, Robolectric's startActivity throws ActivityNotFoundException when
     * nothing resolves the intent, which is how a missing app is simulated. Before this call every
     * intent counts as started.
     */
    private void noAppInstalled() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /**
     * getNextStartedActivity removes the intent it returns, so each call checks the next start in
     * order.
     */
    private void assertViewStarted(String url) {
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse(url), started.getData());
    }

    /** The link opens its app; once no app resolves, it shows the toast instead. */
    private void assertOpensAppElseToast(WebView view, String url, String toast) {
        assertTrue(openLink(view, url));
        assertViewStarted(url);
        noAppInstalled();
        // The return value is ignored because only the toast matters once starting the app fails.
        openLink(view, url);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only the newest dialog is checked, so this reflects the loading dialog only while no other
     * dialog has been created after it.
     */
    private static boolean loadingShown() {
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    @Test
    public void browsesAPage() {
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.kefu_layout).getVisibility());

        // Feeds a title as a loaded page would; the activity copies it into title_tv.
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "游戏列表");
        assertEquals("游戏列表", ((TextView) activity.findViewById(R.id.title_tv)).getText().toString());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, PAGE, null);
        assertTrue(loadingShown());
        client.onPageFinished(webView, PAGE);
        assertFalse(loadingShown());
        client.onPageStarted(webView, PAGE, null);
        // An error after a start must also close the loading dialog; otherwise it would stay up
        // while offline.
        client.onReceivedError(webView, -2, "offline", PAGE);
        assertFalse(loadingShown());

        // The top button scrolls the browsing view back to 0 from 800.
        webView.scrollTo(0, 800);
        activity.findViewById(R.id.top_layout).performClick();
        assertEquals(0, webView.getScrollY());
        activity.findViewById(R.id.back_layout).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wechatPayOpensWeChatAndCancelsTheTimeout() {
        String pay = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        assertTrue(openLink(webView, pay));
        assertEquals(pay, shadowOf(payWebView).getLastLoadedUrl());
        // The pay view is loaded with an extra Referer header set to the site root.
        assertEquals("https://wap.melvilia.com", shadowOf(payWebView).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(loadingShown());

        String wechat = "weixin://wap/pay?prepayid=1";
        assertTrue(openLink(payWebView, wechat));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(wechat), started.getData());
        // The flag is tested by masking, so other flags on the intent do not matter.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertFalse(loadingShown());

        // Idling past 30 seconds proves that opening WeChat cancelled the timeout: had it fired,
        // the pay view's last URL would be a javascript: script.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(shadowOf(payWebView).getLastLoadedUrl().startsWith("javascript:"));

        noAppInstalled();
        openLink(payWebView, wechat);
        assertEquals("请先安装微信！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wechatPayTimeoutShowsThePageTextThroughTheBridge() throws Exception {
        openLink(webView, "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=2");
        // With nothing opened for 31 seconds, the timeout injects a script into the pay view that
        // hands the page text to window.dysdk.showToast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        String script = shadowOf(payWebView).getLastLoadedUrl();
        assertTrue(script.contains("window.dysdk.showToast(text)"));
        assertFalse(loadingShown());

        // The bridge is registered under the name dysdk. The test calls showToast by reflection,
        // as the page script would, and setAccessible lets the call work even when the bridge
        // class is not public.
        Object bridge = shadowOf(payWebView).getJavascriptInterface("dysdk");
        Method showToast = bridge.getClass().getMethod("showToast", String.class);
        showToast.setAccessible(true);
        showToast.invoke(bridge, "订单已超时");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("订单已超时", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayLinksOpenAlipay() {
        // Both the alipay and alipays schemes are handed to another app with ACTION_VIEW.
        assertTrue(openLink(payWebView, "alipay://pay"));
        assertViewStarted("alipay://pay");
        assertOpensAppElseToast(payWebView, "alipays://platformapi/startApp?appId=20000067", "请先安装该软件");
    }

    @Test
    public void orderPagesLoadInThePayView() {
        // Order iframe URLs are taken over and loaded in the pay view with the loading dialog.
        // Other site pages return false and load in the browsing view as usual.
        String order = "https://wap.melvilia.com/index.php/coin_order/iframe?id=7";
        assertTrue(openLink(webView, order));
        assertEquals(order, shadowOf(payWebView).getLastLoadedUrl());
        assertTrue(loadingShown());
        assertFalse(openLink(webView, "https://wap.melvilia.com/index.php/game/7"));
    }

    @Test
    public void qqChatLinksOpenQQ() {
        assertOpensAppElseToast(webView, "mqqwpa://im/chat?chat_type=wpa&uin=10000", "请先安装QQ！");
    }

    @Test
    public void downloadsOpenTheirUrl() {
        // A download is handed to whatever app views its URL; the null check on the following
        // intent shows that only one intent was started.
        String apk = "https://wap.melvilia.com/download/game.apk";
        shadowOf(webView).getDownloadListener().onDownloadStart(apk, "agent", "", "application/vnd.android.package-archive", 1024);
        assertViewStarted(apk);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
