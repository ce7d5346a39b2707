/*
 * Stand-in for the QQ SDK (no registry serves it, and no QQ server is reached here): a request
 * that needs the login's access token and answers from the token itself.
 */
package com.tencent.connect;

import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.Collections;

abstract class TokenRequest {

    final QQToken token;

    TokenRequest(QQToken token) {
        this.token = token;
    }

    void answer(IUiListener listener, String key, String value) {
        if (TextUtils.isEmpty(token.getAccessToken())) {
            listener.onError(new UiError(100030, "no access token"));
            return;
        }
        listener.onComplete(new JSONObject(Collections.singletonMap(key, value)));
    }
}
