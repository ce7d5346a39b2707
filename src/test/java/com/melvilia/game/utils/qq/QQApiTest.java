/*
 * Drives QQApi's login through the Tencent classes. getQQUserInfo must start QQ's login for result
 * with request code 11101, and the test answers through onActivityResult with a JSON response, as
 * the QQ app would. The test class is itself the callback and records either the profile JSON or a
 * failure as (code)message. It checks that a new profile is saved in SPManager and then reused
 * without a new login, and that a profile saved 31 days ago leads to a new login.
 */
package com.melvilia.game.utils.qq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvilia.game.utils.SPManager;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class QQApiTest implements QQApi.OnQQUserInfoCallback {

    private final QQApi qqApi = QQApi.getInstance();
    private Activity activity;
    private String profile;
    private String failure;

    @Override
    public void onQQUserInfoSuccess(String qqInfoJson) {
        profile = qqInfoJson;
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        failure = "(" + errCode + ")" + errMsg;
    }

    @Before
    public void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Asks for the user info and checks that QQ's login was started for its result. */
    private void loginStarted() {
        qqApi.getQQUserInfo(activity, this);
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11101, login.requestCode);
    }

    private void qqAnswers(int resultCode, String answer) {
        qqApi.onActivityResult(activity, 11101, resultCode, new Intent().putExtra(Tencent.KEY_RESPONSE, answer));
    }

    @Test
    public void signsInThroughQQAndKeepsTheProfile() throws Exception {
        loginStarted();
        // The token and openid from this answer go into the QQToken. UserInfo then answers with
        // the openid, and UnionInfo answers with a unionid derived from the app id and openid.
        qqAnswers(Activity.RESULT_OK, "{\"access_token\":\"tk\",\"expires_in\":\"7776000\",\"openid\":\"OPEN1\"}");

        JSONObject json = new JSONObject(profile);
        assertEquals("OPEN1", json.getString("openid"));
        assertTrue(json.getString("unionid").length() > 0);
        assertEquals(profile, SPManager.getValue(activity, SPManager.QQ_JSON_STRING, ""));

        String saved = profile;
        profile = null;
        qqApi.getQQUserInfo(activity, this);
        assertEquals(saved, profile);
        // A null here means no second login was started, because the saved profile answered
        // directly.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void anExpiredProfileLogsInAgainAndReportsCancelAndErrors() {
        SPManager.saveValue(activity, SPManager.QQ_JSON_STRING, "{\"openid\":\"OLD\"}");
        // The time is seconds since the epoch minus 31 days, that is 31 × 86,400 = 2,678,400
        // seconds; the L keeps the product in long arithmetic.
        long thirtyOneDaysAgo = System.currentTimeMillis() / 1000 - 31 * 24 * 60 * 60L;
        SPManager.saveValue(activity, SPManager.LAST_QQ_LOGIN_TIME, thirtyOneDaysAgo);

        loginStarted();
        qqAnswers(Activity.RESULT_CANCELED, null);
        // A cancelled login reaches onFailure as code -1.
        assertEquals("(-1)授权取消", failure);

        loginStarted();
        qqAnswers(Activity.RESULT_OK, "not json");
        // Tencent.onActivityResultData reports unparsable JSON as error -4, so only the code
        // prefix is checked, and no profile is recorded.
        assertTrue(failure, failure.startsWith("(-4)"));
        assertNull(profile);
    }
}
