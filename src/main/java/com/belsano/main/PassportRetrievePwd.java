package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResFinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * First step of password recovery: asks the account and looks up its bound phone and mail.
 */
public class PassportRetrievePwd extends Dialog {

	private static Activity sContext;
	private EditText mAccount;

	public PassportRetrievePwd(Context context) {
		super(context);
		sContext = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout", "passport_retrieve_pwd"));
		mAccount = (EditText) findViewById(NBResFinder.getId(sContext, "id", "etAccount"));
		findViewById(NBResFinder.getId(sContext, "id", "nextBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		findViewById(NBResFinder.getId(sContext, "id", "backBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showLoginView();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Passport.getInstance().showLoginView();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void next() {
		String username = mAccount.getText().toString().trim();
		if (username.equals("")) {
			Toast.makeText(sContext, "请输入账号", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/bind-info",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						JSONObject data = result.optJSONObject("data");
						String mobile = data == null ? "" : data.optString("mobile");
						String email = data == null ? "" : data.optString("email");
						// 0 手机，1 邮箱，2 两者都有
						if (!mobile.equals("") && !email.equals("")) {
							Passport.getInstance().showRetrievePwdBView(2, mobile, email);
						} else if (!mobile.equals("")) {
							Passport.getInstance().showRetrievePwdBView(0, mobile, "");
						} else if (!email.equals("")) {
							Passport.getInstance().showRetrievePwdBView(1, "", email);
						} else {
							Passport.getInstance().showRetrievePwdAView();
						}
					}

					@Override
					public void onFailed(JSONObject result) {
						String msg = result.optString("msg");
						if (result.optInt("code") == 999) {
							msg = "获取账号信息失败，请重试(999)";
						}
						Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
