/*
 * Shows a "logging in" dialog for a saved account and posts a login request on the main thread 1.5
 * seconds after creation. The Handler and the mLogin Runnable hold the pending login between them,
 * so the switch button can cancel it before opening the login view. login sends mPwd as either
 * "password" or "token", depending on whether Passport holds a saved password for the name.
 * Success goes through loggedIn; failure toasts and falls back to the login view.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belsano.helper.NBHTTPResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Logs the saved account in after a moment, unless the user switches account first. pwd is the
 * saved password, or the saved token when no password is stored.
 */
public class PassportAutoLogin extends PassportBaseDialog {

	private String mUsername;
	private String mPwd;
	/**
	 * Bound to the main looper, so the delayed login runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mLogin = new Runnable() {
		@Override
		public void run() {
			login();
		}
	};

	public PassportAutoLogin(Context context, String username, String pwd) {
		super(context, "passport_auto_login");
		mUsername = username;
		mPwd = pwd;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) find("autoLoginName")).setText("正在登录 " + mUsername);
		click("autoLoginSwitch", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removing the callback first stops the delayed login from firing after the user
				// has chosen another account; it has no effect once the 1500 ms have passed.
				mHandler.removeCallbacks(mLogin);
				Passport.getInstance().showLoginView();
			}
		});
		mHandler.postDelayed(mLogin, 1500);
	}

	private void login() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", mUsername);
		// Example: if getPwd returns "" for the name, mPwd goes out under "token"; any non-empty
		// saved password makes the key "password".
		params.put(Passport.getInstance().getPwd(mUsername).equals("") ? "token" : "password", mPwd);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/login",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject ret) {
						// The saved password is passed here instead of mPwd, so in the token case
						// loggedIn stores the account with the empty password it already had.
						loggedIn(mUsername, Passport.getInstance().getPwd(mUsername), ret.optJSONObject("data"), false);
					}

					@Override
					public void onFailed(JSONObject ret) {
						toastFailed(sContext, ret, "自动登录失败，请重新登录(999)");
						Passport.getInstance().showLoginView();
					}
				});
	}
}
