/*
 * Stand-in for the WeChat SDK's WXAPIFactory and its IWXAPI: one WeChat account, which the system
 * property stub.wechat.account names (unset: the server's first WeChat account). Requests go to
 * the API stand-in server; the answer comes back as the WeChat app gives it, by starting
 * <app package>.wxapi.WXEntryActivity with extras that handleIntent reads.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import org.json.JSONObject;

import stub.sdk.SdkServer;

public final class WXAPIFactory {
    private static final String EXTRA_TYPE = "stub_wx_type";
    private static final String EXTRA_ERR_CODE = "stub_wx_errCode";
    private static final String EXTRA_ERR_STR = "stub_wx_errStr";
    private static final String EXTRA_TRANSACTION = "stub_wx_transaction";
    private static final String EXTRA_CODE = "stub_wx_code";
    private static final String EXTRA_STATE = "stub_wx_state";
    private static final int ERR_COMM = -1;
    private static final int ERR_AUTH_DENIED = -4;

    private WXAPIFactory() {
    }

    /**
     * The appId and checkSignature arguments are ignored in this stub, unlike the WeChat SDK,
     * which ties the API object to the given app id.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    private static final class Api implements IWXAPI {
        private final Context context;

        Api(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Always true in this stub, with no check for an installed WeChat app, whereas the
            // WeChat SDK returns false when registration cannot be done.
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendAuth.Req) {
                final SendAuth.Req auth = (SendAuth.Req) req;
                SdkServer.call("sdk/wechat/authorize" + SdkServer.account("stub.wechat.account"), null,
                        new SdkServer.Answer() {
                            @Override
                            public void onAnswer(JSONObject json) {
                                if (json.has("code")) {
                                    answer(SendAuth.TYPE, 0, null, auth, json.optString("code"));
                                } else {
                                    answer(SendAuth.TYPE, ERR_AUTH_DENIED, json.optString("errmsg"), auth, null);
                                }
                            }

                            @Override
                            public void onFailure(Exception e) {
                                answer(SendAuth.TYPE, ERR_COMM, e.toString(), auth, null);
                            }
                        });
                return true;
            }
            if (req instanceof SendMessageToWX.Req && ((SendMessageToWX.Req) req).message != null) {
                final SendMessageToWX.Req share = (SendMessageToWX.Req) req;
                SdkServer.share(share.scene == SendMessageToWX.Req.WXSceneTimeline ? "wxcircle" : "wechat",
                        share.message.title, share.message.description,
                        share.message.mediaObject == null ? null : share.message.mediaObject.webpageUrl, null,
                        new SdkServer.Answer() {
                            @Override
                            public void onAnswer(JSONObject json) {
                                answer(SendMessageToWX.TYPE, json.optBoolean("ok") ? 0 : ERR_COMM,
                                        json.optString("error", null), share, null);
                            }

                            @Override
                            public void onFailure(Exception e) {
                                answer(SendMessageToWX.TYPE, ERR_COMM, e.toString(), share, null);
                            }
                        });
                return true;
            }
            return false;
        }

        /** Starts WXEntryActivity with the answer, as the WeChat app does. */
        private void answer(int type, int errCode, String errStr, BaseReq req, String code) {
            Intent intent = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXEntryActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_ERR_CODE, errCode).putExtra(EXTRA_ERR_STR, errStr)
                    .putExtra(EXTRA_TRANSACTION, req.transaction).putExtra(EXTRA_CODE, code)
                    .putExtra(EXTRA_STATE, req instanceof SendAuth.Req ? ((SendAuth.Req) req).state : null);
            context.startActivity(intent);
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra(EXTRA_TYPE)) return false;
            BaseResp resp;
            if (intent.getIntExtra(EXTRA_TYPE, 0) == SendMessageToWX.TYPE) {
                resp = new SendMessageToWX.Resp();
            } else {
                SendAuth.Resp auth = new SendAuth.Resp();
                auth.code = intent.getStringExtra(EXTRA_CODE);
                auth.state = intent.getStringExtra(EXTRA_STATE);
                resp = auth;
            }
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_COMM);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            // Only onResp is ever called in this stub; the WeChat SDK also hands requests that
            // WeChat sends to the app to onReq.
            handler.onResp(resp);
            return true;
        }
    }
}
