/*
 * First step of password recovery. next trims the account, posts it to bind-info, and routes on
 * the response. A missing mobile, email or data is treated as "". Both values present go to the B
 * view with type 2, phone only with 0, mail only with 1, and neither to the A view. Failure toasts
 * and the dialog stays.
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
 * First step of password recovery: asks the account and looks up its bound phone and mail.
 */
public class PassportRetrievePwd extends PassportBaseDialog {

	private EditText mAccount;

	public PassportRetrievePwd(Context context) {
		super(context, "passport_retrieve_pwd");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccount = find("etAccount");
		click("nextBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				next();
			}
		});
		backToLogin();
	}

	private void next() {
		// Trimmed, so a name typed with surrounding spaces is still looked up.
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
						// data absent or fields missing both end up as "", so the branches below
						// need no null checks.
						String email = data == null ? "" : data.optString("email");
						// 0 手机，1 邮箱，2 两者都有
						if (!mobile.equals("") && !email.equals("")) {
							// Example: a mobile with an empty email fails this test, and the next
							// branch sends type 0 with the mail passed as "".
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
						toastFailed(sContext, result, "获取账号信息失败，请重试(999)");
					}
				});
	}
}
