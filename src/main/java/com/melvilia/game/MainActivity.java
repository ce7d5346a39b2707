/*
 * A launcher screen that opens WebViewActivity on HttpUrl.HOST and then finishes at once, so back
 * does not return to it.
 */
package com.melvilia.game;

import android.app.Activity;
import android.os.Bundle;

import com.melvilia.game.utils.http.HttpUrl;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebViewActivity.launch(this, HttpUrl.HOST);
        finish();
    }
}
