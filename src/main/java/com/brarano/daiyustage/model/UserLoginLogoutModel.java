/*
 * Posts a logout request with no parameters and only logs the callback events; the stored Handler
 * is sent nothing by these callbacks.
 */
package com.brarano.daiyustage.model;

import android.os.Handler;

import com.brarano.daiyustage.utils.Global;
import com.brarano.daiyustage.utils.HttpUtils;
import com.brarano.daiyustage.utils.MyLog;

import org.xutils.common.Callback;

public class UserLoginLogoutModel {

	private Handler controlHandler;
	private String result = null;

	public UserLoginLogoutModel(Handler handler) {
		this.controlHandler = handler;
	}

	public void logout() {

		HttpUtils.Post(Global.API_LOGOUT_INDEX, null, new Callback.CacheCallback<String>() {
			private String result = null;

			@Override
			public boolean onCache(String result) {
				this.result = result;
				MyLog.i("onCache");
				// Returning false declines the cached answer, so xUtils goes on to make the
				// network request.
				return false;
			}

			@Override
			public void onSuccess(String result) {
				this.result = result;
				MyLog.i("onSuccess");
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				MyLog.i("onError");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				MyLog.i("onCancelled");
			}

			@Override
			public void onFinished() {
				// Logs the last body stored by onCache or onSuccess, or null if neither ran.
				MyLog.i(result);
				MyLog.i("onFinished");
			}
		});
	}

}
