/*
 * Stand-in for the Weibo SDK's SsoHandler: signs in the Weibo account that the system property
 * stub.weibo.account names (unset: the server's first Weibo account) through the API stand-in
 * server, and answers the listener on the main thread with the bundle keys uid, access_token and
 * expires_in.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import stub.sdk.SdkServer;

import org.json.JSONObject;

public class SsoHandler {
    private WeiboAuthListener listener;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    public void authorize(final WeiboAuthListener listener) {
        this.listener = listener;
        SdkServer.call("sdk/weibo/authorize" + SdkServer.account("stub.weibo.account"), null, new SdkServer.Answer() {
            @Override
            public void onAnswer(JSONObject json) {
                if (json.has("error") || !json.has("access_token")) {
                    listener.onWeiboException(new WeiboException(json.optString("error", json.toString())));
                    return;
                }
                Bundle values = new Bundle();
                values.putString("uid", json.optString("uid"));
                values.putString("access_token", json.optString("access_token"));
                values.putString("expires_in", json.optString("expires_in"));
                listener.onComplete(values);
            }

            @Override
            public void onFailure(Exception e) {
                listener.onWeiboException(new WeiboException(e.toString()));
            }
        });
    }

    /** Dispatches a result carried in the intent (keys access_token, or error) to the listener of authorize. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (listener == null || data == null) return;
        if (data.hasExtra("access_token")) {
            listener.onComplete(data.getExtras());
        } else if (data.hasExtra("error")) {
            listener.onWeiboException(new WeiboException(data.getStringExtra("error")));
        }
    }
}
