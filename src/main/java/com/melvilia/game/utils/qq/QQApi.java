/*
 * Signs a user in with QQ and returns their profile as JSON, cached in SPManager preferences for
 * 30 days. getQQUserInfo returns the cached JSON while it is fresh and otherwise starts SDK login.
 * The login result reaches qqLoginListener through onActivityResult, which the host activity must
 * call. The listener stores the token and openid, fetches the profile and then the union id,
 * merges both ids into the profile, hands it to the waiting callback, and caches it with the
 * current time. A single callback field holds the pending request, so each new call replaces the
 * previous caller.
 */
package com.melvilia.game.utils.qq;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.melvilia.game.BoxApp;
import com.melvilia.game.utils.SPManager;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class QQApi {
    /**
     * Created on the first getInstance call and kept from then on.
     */
    private static QQApi instance;

    private Tencent mTencent;

    private static final String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * In seconds: 30 × 24 × 60 × 60 = 2,592,000, i.e. 30 days; compared against second-based
     * timestamps.
     */
    private final long LOGIN_MAX_VALID_DURATION = 30 * 24 * 60 * 60L;

    private QQApi() {
    }

    public static QQApi getInstance() {
        if (instance == null) {
            instance = new QQApi();
        }
        return instance;
    }

    public void getQQUserInfo(Activity activity, OnQQUserInfoCallback onQQUserInfoCallback) {
        userInfoCallback = onQQUserInfoCallback;
        // Stored in seconds; the default 0 makes the age huge, so a first run always logs in.
        long lastQQLoginTime = SPManager.getValue(activity, SPManager.LAST_QQ_LOGIN_TIME, 0L);

        long currentTimestamp = System.currentTimeMillis() / 1000;

        String json = SPManager.getValue(activity, SPManager.QQ_JSON_STRING, "");

        // Example: a last login at 1,000,000 with now at 3,600,000 gives 2,600,000 ≥ 2,592,000, so
        // login is forced even though JSON is cached.
        if (TextUtils.isEmpty(json) || currentTimestamp - lastQQLoginTime >= LOGIN_MAX_VALID_DURATION) {
            getTencent().login(activity, "all", qqLoginListener);
        } else {
            // The cached path answers synchronously on the caller's thread, without any network
            // call.
            if (userInfoCallback != null)
                userInfoCallback.onQQUserInfoSuccess(json);
        }
    }

    /**
     * Read by every listener step, so a second request made before the first finishes takes over
     * its result.
     */
    private OnQQUserInfoCallback userInfoCallback;

    /**
     * This same instance is passed both to login and to onActivityResultData, so both routes share
     * one handler.
     */
    private IUiListener qqLoginListener = new IUiListener() {

        @Override
        public void onComplete(Object response) {
            if (null == response) {
                if (userInfoCallback != null) {
                    userInfoCallback.onFailure(-1, "response is null");
                }
                return;
            }
            JSONObject jsonResponse = (JSONObject) response;
            // Runs before the empty check; with an empty or incomplete object the missing keys
            // throw inside and are ignored, leaving the SDK token unchanged.
            initOpenidAndToken(jsonResponse);
            if (null != jsonResponse && jsonResponse.length() == 0) {
                if (userInfoCallback != null) {
                    userInfoCallback.onFailure(-1, "response is null");
                }
                return;
            }
            Log.i("json", "qq result received");
            // Profile first, then union id; a union id failure still yields a profile, just
            // without the unionid field.
            getUserInfo(new OnQQUserInfoCallback() {
                @Override
                public void onQQUserInfoSuccess(final String resultString) {
                    getUnionId(new OnUnionIdCallback() {
                        @Override
                        public void onUnionIdSuccess(String unionId) {
                            if (userInfoCallback != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultString);
                                    jsonObject.put("unionid", unionId);
                                    jsonObject.put("openid", getTencent().getOpenId());
                                    userInfoCallback.onQQUserInfoSuccess(jsonObject.toString());
                                    SPManager.saveValue(BoxApp.getContext(), SPManager.QQ_JSON_STRING, jsonObject.toString());
                                    // The time is saved in seconds to match the age check in
                                    // getQQUserInfo.
                                    SPManager.saveValue(BoxApp.getContext(), SPManager.LAST_QQ_LOGIN_TIME, System.currentTimeMillis() / 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    userInfoCallback.onFailure(-1, e.getLocalizedMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(int errCode, String errMsg) {
                            if (userInfoCallback != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(resultString);
                                    jsonObject.put("openid", getTencent().getOpenId());
                                    userInfoCallback.onQQUserInfoSuccess(jsonObject.toString());
                                    SPManager.saveValue(BoxApp.getContext(), SPManager.QQ_JSON_STRING, jsonObject.toString());
                                    SPManager.saveValue(BoxApp.getContext(), SPManager.LAST_QQ_LOGIN_TIME, System.currentTimeMillis() / 1000);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    userInfoCallback.onFailure(-1, e.getLocalizedMessage());
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int errCode, String errMsg) {
                    if (userInfoCallback != null) {
                        userInfoCallback.onFailure(errCode, errMsg);
                    }
                }
            });
        }

        @Override
        public void onError(UiError e) {
            if (userInfoCallback != null) {
                userInfoCallback.onFailure(e.errorCode, e.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (userInfoCallback != null) {
                // Login cancellation uses code -1, while the profile and union id requests report
                // cancellation as -2.
                userInfoCallback.onFailure(-1, "授权取消");
            }
        }
    };

    /**
     * Applies the token, its expiry and the openid to the SDK only when all three are present and
     * non-empty. getString throws on a missing key and that is swallowed, so partial input changes
     * nothing.
     */
    public void initOpenidAndToken(JSONObject jsonObject) {
        try {
            String token = jsonObject.getString("access_token");
            String expires = jsonObject.getString("expires_in");
            String openId = jsonObject.getString("openid");
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openId)) {
                getTencent().setAccessToken(token, expires);
                getTencent().setOpenId(openId);
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Created once with the app id and the application context, then reused by every SDK call
     * here.
     */
    public Tencent getTencent() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(APP_ID, BoxApp.getContext());
        }
        return mTencent;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // login and app-bar request codes of the QQ SDK
        if (requestCode == 11101 || requestCode == 10102) {
            // Results with other request codes are ignored; matching ones go to the shared login
            // listener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
        }
    }

    public interface OnQQUserInfoCallback {
        void onQQUserInfoSuccess(String qqInfoJson);

        void onFailure(int errCode, String errMsg);
    }

    public interface OnUnionIdCallback {
        void onUnionIdSuccess(String unionid);

        void onFailure(int errCode, String errMsg);
    }

    public void getUnionId(OnUnionIdCallback onUnionIdCallback) {
        // Uses the token set by initOpenidAndToken. The reply must hold a "unionid" string or the
        // result is failure -1, and a null reply gives -1 with "no unionid".
        UnionInfo unionInfo = new UnionInfo(BoxApp.getContext(), getTencent().getQQToken());
        unionInfo.getUnionId(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                if (object != null) {
                    try {
                        // A reply that is not a JSONObject throws here and is reported through the
                        // catch as failure -1.
                        JSONObject response = (JSONObject) object;
                        String unionid = response.getString("unionid"); //必须有这个参数否则急性失败
                        if (onUnionIdCallback != null) {
                            onUnionIdCallback.onUnionIdSuccess(unionid);
                        }
                    } catch (Exception e) {
                        if (onUnionIdCallback != null) {
                            onUnionIdCallback.onFailure(-1, e.getMessage());
                        }
                    }
                } else {
                    if (onUnionIdCallback != null) {
                        onUnionIdCallback.onFailure(-1, "no unionid");
                    }
                }
            }

            @Override
            public void onError(UiError e) {
                if (onUnionIdCallback != null) {
                    onUnionIdCallback.onFailure(e.errorCode, e.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (onUnionIdCallback != null) {
                    onUnionIdCallback.onFailure(-2, "授权取消");
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(OnQQUserInfoCallback onQQUserInfoCallback) {
        // Hands the whole SDK reply to the callback as a JSON string; a null reply gives failure
        // -1 with a fixed message, and cancellation gives -2.
        UserInfo userInfo = new UserInfo(BoxApp.getContext(), getTencent().getQQToken());
        userInfo.getUserInfo(new IUiListener() {
            @Override
            public void onComplete(Object object) {
                if (object != null) {
                    try {
                        JSONObject response = (JSONObject) object;
                        if (onQQUserInfoCallback != null) {
                            onQQUserInfoCallback.onQQUserInfoSuccess(response.toString());
                        }
                    } catch (Exception e) {
                        if (onQQUserInfoCallback != null) {
                            onQQUserInfoCallback.onFailure(-1, "获取QQ信息失败，请稍后再试");
                        }
                    }
                } else {
                    if (onQQUserInfoCallback != null) {
                        onQQUserInfoCallback.onFailure(-1, "获取QQ信息失败，请稍后再试");
                    }
                }
            }

            @Override
            public void onError(UiError e) {
                if (onQQUserInfoCallback != null) {
                    onQQUserInfoCallback.onFailure(e.errorCode, e.errorMessage);
                }
            }

            @Override
            public void onCancel() {
                if (onQQUserInfoCallback != null) {
                    onQQUserInfoCallback.onFailure(-2, "授权取消");
                }
            }
        });
    }
}
