/* Stand-in for the QQ SDK (no registry serves it): the unionid, made from the app id and openid. */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class UnionInfo extends TokenRequest {

    public UnionInfo(Context context, QQToken token) {
        super(token);
    }

    public void getUnionId(IUiListener listener) {
        String id = token.getAppId() + ":" + token.getOpenId();
        answer(listener, "unionid", UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8)).toString());
    }
}
