/*
 * One dialog serves both phone login and phone registration. mIsReg only picks the title and the
 * SMS code type, "reg" or "login"; the login request is the same in both modes. login posts the
 * phone and code. The response data supplies the username, and its reg field marks a new account,
 * which loggedIn receives with an empty password. sendCode is static so the bind and
 * account-recovery dialogs can reuse it with their own button and code type. It locks the button
 * and counts down the delay the server returns.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResFinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Phone login, or registration when isReg, with an SMS code.
 */
public class PassportPhoneReg extends PassportBaseDialog {

	private Boolean mIsReg;

	public PassportPhoneReg(Context context, Boolean isReg) {
		super(context, "passport_phone_reg");
		mIsReg = isReg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) find("phoneRegTitle")).setText(mIsReg ? "手机注册" : "手机登录");
		final EditText mobile = find("phoneRegMobile");
		final EditText vcode = find("phoneRegCode");
		final Button getCode = find("phoneRegGetCode");
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The code type follows the mode, so a registration screen asks the server for a
				// "reg" code.
				sendCode(sContext, getCode, mobile.getText().toString(), mIsReg ? "reg" : "login");
			}
		});
		click("phoneRegBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(mobile.getText().toString(), vcode.getText().toString());
			}
		});
		click("phoneRegBack", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showLoginView();
			}
		});
	}

	private void login(String mobile, String vcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("vcode", vcode);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/login",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject ret) {
						JSONObject data = ret.optJSONObject("data");
						// Phone login has no password, so "" is stored with the account. Example:
						// reg "1" gives true; "0" or a missing field gives false.
						loggedIn(data.optString("username"), "", data, "1".equals(data.optString("reg")));
					}

					@Override
					public void onFailed(JSONObject ret) {
						toastFailed(sContext, ret, "登录失败，请稍候再试(999)");
					}
				});
	}

	/**
	 * Sends the SMS code; the button counts down the server's delay (seconds) before it can be
	 * used again. Also used by PassportPhoneBind and PassportRetrieveAccount.
	 */
	static void sendCode(final Activity context, final Button btn, String mobile, String codetype) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("codetype", codetype);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/sendcode",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject ret) {
						Toast.makeText(context, ret.optString("msg"), Toast.LENGTH_SHORT).show();
						// The button is locked only on success; a failed send leaves it usable.
						btn.setEnabled(false);
						btn.setBackgroundResource(NBResFinder.getId(context, "drawable", "btn_getcode_shape2"));
						// Example: delay 60 gives 60000 ms with a tick each second. A missing
						// delay gives 0, and the timer finishes at once and unlocks the button.
						// The 1000L keeps the product a long.
						new CountDownTimer(ret.optJSONObject("data").optInt("delay") * 1000L, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								// Integer division floors the remaining time, so 59400 ms shows
								// 59.
								btn.setText((millisUntilFinished / 1000) + "秒后可重新获取");
							}

							@Override
							public void onFinish() {
								// Restores the enabled state, label and first shape that the
								// success path changed.
								btn.setEnabled(true);
								btn.setText("获取验证码");
								btn.setBackgroundResource(NBResFinder.getId(context, "drawable", "btn_getcode_shape1"));
							}
						}.start();
					}

					@Override
					public void onFailed(JSONObject ret) {
						toastFailed(context, ret, "获取验证码失败，请重试(999)");
					}
				});
	}
}
