/*
 * Registration dialog. reg checks that both fields are filled, posts the username and password to
 * the register endpoint, and on success logs the new account in through loggedIn with reg true.
 * When ConstSDK.NB_SAVE_IMAGE is set, the save-credentials view is requested first. Back returns
 * to login, and the phone button opens phone registration.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers an account with a username and password and logs it in.
 */
public class PassportReg extends PassportBaseDialog {

	public PassportReg(Context context) {
		super(context, "passport_reg");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText account = find("regAccount");
		final EditText pwd = find("regPwd");
		click("regBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reg(account.getText().toString(), pwd.getText().toString());
			}
		});
		click("regBack", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showLoginView();
			}
		});
		click("regPhone", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showPhoneLoginView(true);
			}
		});
	}

	private void reg(final String username, final String password) {
		// Neither value is trimmed, so a field holding only spaces passes this check.
		if (username.equals("") || password.equals("")) {
			Toast.makeText(sContext, "请输入账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/register",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject ret) {
						if (ConstSDK.NB_SAVE_IMAGE) {
							// Requested before loggedIn, so the save view is asked for ahead of
							// the login success handling.
							Passport.getInstance().showSaveUserPwdView(username, password);
						}
						// true marks this login as a fresh registration.
						loggedIn(username, password, ret.optJSONObject("data"), true);
					}

					@Override
					public void onFailed(JSONObject ret) {
						toastFailed(sContext, ret, "注册失败，请稍候再试(999)");
					}
				});
	}
}
