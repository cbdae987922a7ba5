/*
 * Stand-in for the QQ SDK's UserInfo: fetches the signed-in account's profile from the API
 * stand-in server (sdk/qq/userinfo) and answers on the main thread.
 */
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import stub.sdk.SdkServer;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * Only ret 0 reaches onComplete; another or missing ret, or a network failure, gives onError.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        SdkServer.call("sdk/qq/userinfo?access_token=" + SdkServer.enc(token.getAccessToken())
                + "&openid=" + SdkServer.enc(token.getOpenId()), null, new SdkServer.Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (json.optInt("ret", -1) == 0) {
                    listener.onComplete(json);
                } else {
                    listener.onError(new UiError(json.optInt("ret", -1), json.optString("msg"), json.toString()));
                }
            }

            @Override
            public void onFailure(Exception e) {
                listener.onError(new UiError(-1, e.toString(), null));
            }
        });
    }
}
