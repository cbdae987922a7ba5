/*
 * Stand-in for the Weibo SDK's WeiboShareSDK and its IWeiboShareAPI: a share is posted to the API
 * stand-in server, and the result comes back as the Weibo app gives it, by starting the sharing
 * activity's class again (it arrives in onNewIntent) with extras that handleWeiboResponse reads.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WebpageObject;
import stub.sdk.SdkServer;

import org.json.JSONObject;

/**
 * createWeiboAPI ignores the context and app key, and registerApp always returns true. sendRequest
 * accepts only a request with a web page and sends its title, description and URL, leaving out the
 * text object and thumbnail.
 */
public final class WeiboShareSDK {
    private static final String EXTRA_ERR_CODE = "stub_weibo_errCode";
    private static final String EXTRA_ERR_MSG = "stub_weibo_errMsg";
    private static final int ERR_OK = 0;
    private static final int ERR_FAIL = 2;

    private WeiboShareSDK() {
    }

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new Api();
    }

    private static final class Api implements IWeiboShareAPI {
        @Override
        public boolean registerApp() {
            return true;
        }

        @Override
        public boolean sendRequest(final Activity activity, SendMultiMessageToWeiboRequest request) {
            if (request == null || request.multiMessage == null || request.multiMessage.mediaObject == null) {
                return false;
            }
            WebpageObject page = request.multiMessage.mediaObject;
            SdkServer.share("weibo", page.title, page.description, page.actionUrl, null, new SdkServer.Answer() {
                @Override
                public void onAnswer(JSONObject json) {
                    boolean ok = json.optBoolean("ok");
                    answer(activity, ok ? ERR_OK : ERR_FAIL, ok ? null : json.optString("error", json.toString()));
                }

                @Override
                public void onFailure(Exception e) {
                    answer(activity, ERR_FAIL, e.toString());
                }
            });
            return true;
        }

        private void answer(Activity activity, int errCode, String errMsg) {
            activity.startActivity(new Intent(activity, activity.getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .putExtra(EXTRA_ERR_CODE, errCode).putExtra(EXTRA_ERR_MSG, errMsg));
        }

        @Override
        public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
            if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) return false;
            BaseResponse response = new BaseResponse();
            response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL);
            response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
            handler.onResponse(response);
            return true;
        }
    }
}
