package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResFinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Registers an account with a username and password and logs it in.
 */
public class PassportReg extends Dialog {

	private static Activity sContext;

	public PassportReg(Context context) {
		super(context);
		sContext = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout", "passport_reg"));
		final EditText account = (EditText) findViewById(NBResFinder.getId(sContext, "id", "regAccount"));
		final EditText pwd = (EditText) findViewById(NBResFinder.getId(sContext, "id", "regPwd"));
		findViewById(NBResFinder.getId(sContext, "id", "regBtn"))
				.setOnClickListener(v -> reg(account.getText().toString(), pwd.getText().toString()));
		findViewById(NBResFinder.getId(sContext, "id", "regBack"))
				.setOnClickListener(v -> Passport.getInstance().showLoginView());
		findViewById(NBResFinder.getId(sContext, "id", "regPhone"))
				.setOnClickListener(v -> Passport.getInstance().showPhoneLoginView(true));
	}

	private void reg(final String username, final String password) {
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
						JSONObject data = ret.optJSONObject("data");
						String token = data.optString("token");
						Passport passport = Passport.getInstance();
						passport.addUser(username, password, true);
						passport.addToken(username, token);
						if (ConstSDK.NB_SAVE_IMAGE) {
							passport.showSaveUserPwdView(username, password);
						}
						passport.loginSuccess(data.optString("uid"), token, true, data.optString("mobile_bind"));
					}

					@Override
					public void onFailed(JSONObject ret) {
						String msg = ret.optInt("code") == 999 ? "注册失败，请稍候再试(999)" : ret.optString("msg");
						Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
