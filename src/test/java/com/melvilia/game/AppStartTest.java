/*
 * Runs the real launch path under Robolectric. It checks that the manifest's application class is
 * BoxApp and finds the launcher activity through the package manager instead of naming it. It then
 * follows the intent that activity starts into WebViewActivity, whose first WebView must have
 * loaded HttpUrl.HOST.
 */
package com.melvilia.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvilia.game.utils.http.HttpUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app from its manifest's launcher and prints what the screen then shows. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensTheBoxSiteInWebViewActivity() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof BoxApp);
        // getLaunchIntentForPackage gives null when the manifest declares no launcher, and the
        // next statement would then fail with a NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives create, start and resume. MainActivity calls finish inside onCreate, so
        // isFinishing is already true here.
        Activity main = Robolectric.buildActivity(launcher, launch).setup().get();
        assertTrue(main.isFinishing());

        // Robolectric records started intents instead of opening them, so WebViewActivity has to
        // be built by hand from the recorded intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        WebViewActivity screen = Robolectric.buildActivity(WebViewActivity.class, opened).setup().get();
        RelativeLayout pages = screen.findViewById(R.id.dy_web_view_layout);
        // Child 0 of the layout is the browsing view; WebViewActivityTest treats child 1 as the
        // pay view.
        String loaded = shadowOf((WebView) pages.getChildAt(0)).getLastLoadedUrl();
        assertEquals(HttpUrl.HOST, loaded);

        TextView title = screen.findViewById(R.id.title_tv);
        System.out.println("Screen: " + screen.getClass().getSimpleName()
                + ", title bar: \"" + title.getText() + "\", page view loaded: " + loaded);
    }
}
