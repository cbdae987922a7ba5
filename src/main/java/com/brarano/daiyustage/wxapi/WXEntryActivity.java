/*
 * Handles results that the WeChat SDK delivers to this activity. A share that succeeds shows a
 * toast and closes the activity. A login that succeeds sends its auth code through a chain of
 * calls: WXserverModel fetches an access token, then fetches the user's info, and
 * ThirdLoginUserModel then logs the user in. initWx builds both listeners before handleIntent can
 * call onResp, because onResp uses getTokenListener and that listener in turn uses
 * getUserInfoListener. The openid and weChatUserinfoEntity fields are filled along this chain and
 * read later when a profile update is requested. Login results come back as messages to
 * wechatLoginHandler.
 */
package com.brarano.daiyustage.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.brarano.daiyustage.R;
import com.brarano.daiyustage.entity.WeChatUserinfoEntity;
import com.brarano.daiyustage.model.ThirdLoginUserModel;
import com.brarano.daiyustage.model.WXserverModel;
import com.brarano.daiyustage.ui.activity.MainViewOriginalActivity;
import com.brarano.daiyustage.ui.activity.MyApplication;
import com.brarano.daiyustage.utils.MyLog;
import com.google.gson.Gson;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	private WeChatUserinfoEntity weChatUserinfoEntity = null;
	private String openid = null;
	private WXserverModel.OnGetresultListener getTokenListener;
	private WXserverModel.OnGetresultListener getUserInfoListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(R.drawable.shapa_transparent_bg);
		initWx();
	}

	private void initWx() {
		//获取微信的access_token
		getTokenListener = new WXserverModel.OnGetresultListener() {
			@Override
			public void sendResult(String result) {
				JSONObject resultJson = null;
				try {
					resultJson = new JSONObject(result);
					// The openid is kept in a field because the user-info step and the third-party
					// login both use it later; optString yields an empty string if the key is
					// absent.
					openid = resultJson.optString("openid");
					MyLog.e("devtagzuihou", result);

					WXserverModel model = new WXserverModel(null);
					model.setOnGetresultListener(getUserInfoListener);
					model.getUserInfo(resultJson.optString("access_token"),openid);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};

		//获取微信用户信息
		getUserInfoListener = new WXserverModel.OnGetresultListener() {
			@Override
			public void sendResult(String result) {
				Log.e("devtagkey", "sendResult:weibo "+openid);
				//解析wx用户信息
				weChatUserinfoEntity = new Gson().fromJson(result, WeChatUserinfoEntity.class);
				MyLog.e("devtag", result.toString());
				ThirdLoginUserModel thirdLoginUserModel = new ThirdLoginUserModel(wechatLoginHandler);
				// The result of this login is not returned here; it arrives later as a message on
				// wechatLoginHandler.
				thirdLoginUserModel.thirdLoginUser(1,openid,MyApplication.DEVICE_ID,2);
			}
		};


		// The API object is stored in MyApplication so that onNewIntent can reuse it. handleIntent
		// then passes the launching intent to onReq or onResp of this activity.
		MyApplication.api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		MyApplication.api.handleIntent(getIntent(), this);
		WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);

	}

	// 处理ThirdLoginUserModel发回的消息码
	Handler wechatLoginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both success codes open the main screen as a WeChat login. MSG_USER_TOMODIFYUSERINFO
			// starts a profile update, and its success or failure comes back to this same handler.
			switch (msg.what) {
				case ThirdLoginUserModel.MSG_USER_LOGIN_SUCCEED:
					toMainView(MyApplication.WECHATLOGIN);
					break;
				case ThirdLoginUserModel.MSG_USER_LOGIN_FAILURE:
					Toast.makeText(WXEntryActivity.this, getResources().getString(R.string.thirdloginfailure), Toast.LENGTH_SHORT).show();
					break;
				case ThirdLoginUserModel.MSG_USER_LOGIN_MODIFYUSERINFO_SUCCEED:
					toMainView(MyApplication.WECHATLOGIN);
					break;
				case ThirdLoginUserModel.MSG_USER_LOGIN_MODIFYUSERINFO_FAILURE:
					Toast.makeText(WXEntryActivity.this, getResources().getString(R.string.thirdlogin_modifyuserinfo_failure), Toast.LENGTH_SHORT).show();
					break;
				case ThirdLoginUserModel.MSG_USER_TOMODIFYUSERINFO:
					modifyUserInfowechat();
					break;
				default:
					break;
			}
		}
	};

	private void modifyUserInfowechat() {
		ThirdLoginUserModel thirdLoginUserModel = new ThirdLoginUserModel(wechatLoginHandler);
		// Needs weChatUserinfoEntity from the user-info step and MyApplication.userInfo to be set;
		// if either is null, this throws a NullPointerException.
		thirdLoginUserModel.thirdLoginModifyUserinfo(MyApplication.userInfo.getUser_auth_token(),weChatUserinfoEntity.getNickname(),weChatUserinfoEntity.getHeadimgurl(),weChatUserinfoEntity.getCity());
	}

	private void toMainView() {
		MyApplication.loginType = MyApplication.WECHATLOGIN;
		// 跳转到主界面
		Intent intent = new Intent(WXEntryActivity.this, MainViewOriginalActivity.class);
		startActivity(intent);
	}

	private void toMainView(int type) {
		MyApplication.loginType = type;
		// 跳转到主界面
		Intent intent = new Intent(WXEntryActivity.this, MainViewOriginalActivity.class);
		startActivity(intent);
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes later getIntent calls return this newest intent
		// instead of the original launch intent.
		setIntent(intent);
		MyApplication.api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		// Requests coming from WeChat are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// 类型2：分享的回调
				if (2 == resp.getType()) {
					Toast.makeText(this,"分享成功", Toast.LENGTH_LONG).show();
					finish();
					break;
				}
				// Any successful response that is not type 2 is cast to SendAuth.Resp, so a
				// response of another type would throw a ClassCastException here.
				String code = ((SendAuth.Resp) resp).code;// 处理认证信息

				Toast.makeText(this, "微信确认登录返回的code：" + code,
						Toast.LENGTH_LONG).show();
				WXserverModel model = new WXserverModel(null);
				model.setOnGetresultListener(getTokenListener);
				model.getAccessToken(code);
				// The activity finishes as soon as the token request has started; the rest of the
				// chain runs through the listeners held by the model.
				finish();
				break;
			// Cancelled, denied and failed responses all just close the activity without a
			// message.
			default:
				finish();
				break;
		}
	}
}
