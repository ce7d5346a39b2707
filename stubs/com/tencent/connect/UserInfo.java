/* Stand-in for the QQ SDK (no registry serves it): the user's profile, here only the openid. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UserInfo extends TokenRequest {

    public UserInfo(Context context, QQToken token) {
        super(token);
    }

    public void getUserInfo(IUiListener listener) {
        answer(listener, "openid", token.getOpenId());
    }
}
