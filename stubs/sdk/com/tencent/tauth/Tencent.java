/*
 * Stand-in for the QQ SDK's Tencent class: sign-in and sharing for one QQ account, which the
 * system property stub.qq.account names (unset: the server's first QQ account). It asks the API
 * stand-in server instead of the QQ app and answers the listener on the main thread.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.connect.share.QQShare;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import stub.sdk.SdkServer;

public class Tencent {
    /** Intent extra with the JSON text of a QQ result, read by onActivityResultData. */
    public static final String EXTRA_RESULT = "stub_qq_result";

    private String openId;
    private String accessToken;
    private long expiresAt;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** Answers onComplete with the server's object (ret, openid, access_token, expires_in). */
    public int login(Activity activity, String scope, final IUiListener listener) {
        SdkServer.call("sdk/qq/authorize" + SdkServer.account("stub.qq.account"), null, new SdkServer.Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                listener.onComplete(json);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onError(new UiError(-1, e.toString(), null));
            }
        });
        return 0;
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
        expiresAt = 0;
    }

    public boolean isSessionValid() {
        return accessToken != null && !accessToken.isEmpty() && System.currentTimeMillis() < expiresAt;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    /** expiresIn: seconds from now. */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
        try {
            expiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
        } catch (NumberFormatException e) {
            expiresAt = 0;
        }
    }

    public QQToken getQQToken() {
        return new QQToken(openId, accessToken);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, params.getString(QQShare.SHARE_TO_QQ_IMAGE_URL), listener);
    }

    /** The image key holds a list of URLs; the first one is shared. */
    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        ArrayList<String> images = params.getStringArrayList(QQShare.SHARE_TO_QQ_IMAGE_URL);
        share("qzone", params, images == null || images.isEmpty() ? null : images.get(0), listener);
    }

    private static void share(String service, Bundle params, String image, final IUiListener listener) {
        SdkServer.share(service, params.getString(QQShare.SHARE_TO_QQ_TITLE),
                params.getString(QQShare.SHARE_TO_QQ_SUMMARY), params.getString(QQShare.SHARE_TO_QQ_TARGET_URL),
                image, new SdkServer.Answer() {
                    @Override
                    public void onAnswer(JSONObject json) {
                        if (json.optBoolean("ok")) {
                            listener.onComplete(json);
                        } else {
                            listener.onError(new UiError(-1, "share refused", json.toString()));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        listener.onError(new UiError(-1, e.toString(), null));
                    }
                });
    }

    /** Dispatches a result carried in the intent (extra EXTRA_RESULT); false when there is none. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (data == null || !data.hasExtra(EXTRA_RESULT) || listener == null) return false;
        try {
            listener.onComplete(new JSONObject(data.getStringExtra(EXTRA_RESULT)));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.toString(), data.getStringExtra(EXTRA_RESULT)));
        }
        return true;
    }
}
