package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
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
public class PassportPhoneReg extends Dialog {

	private static Activity sContext;
	private Boolean mIsReg;

	public PassportPhoneReg(Context context, Boolean isReg) {
		super(context);
		sContext = (Activity) context;
		mIsReg = isReg;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout", "passport_phone_reg"));
		((TextView) findViewById(NBResFinder.getId(sContext, "id", "phoneRegTitle")))
				.setText(mIsReg ? "手机注册" : "手机登录");
		final EditText mobile = (EditText) findViewById(NBResFinder.getId(sContext, "id", "phoneRegMobile"));
		final EditText vcode = (EditText) findViewById(NBResFinder.getId(sContext, "id", "phoneRegCode"));
		final Button getCode = (Button) findViewById(NBResFinder.getId(sContext, "id", "phoneRegGetCode"));
		getCode.setOnClickListener(v -> sendCode(sContext, getCode, mobile.getText().toString(), mIsReg ? "reg" : "login"));
		findViewById(NBResFinder.getId(sContext, "id", "phoneRegBtn"))
				.setOnClickListener(v -> login(mobile.getText().toString(), vcode.getText().toString()));
		findViewById(NBResFinder.getId(sContext, "id", "phoneRegBack"))
				.setOnClickListener(v -> Passport.getInstance().showLoginView());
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
						String username = data.optString("username");
						String token = data.optString("token");
						Passport.getInstance().addUser(username, "", true);
						Passport.getInstance().addToken(username, token);
						Passport.getInstance().loginSuccess(data.optString("uid"), token,
								"1".equals(data.optString("reg")), data.optString("mobile_bind"));
					}

					@Override
					public void onFailed(JSONObject ret) {
						String msg = ret.optInt("code") == 999 ? "登录失败，请稍候再试(999)" : ret.optString("msg");
						Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Sends the SMS code; the button counts down the server's delay (seconds) before it can be
	 * used again. Also used by PassportPhoneBind.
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
						btn.setEnabled(false);
						btn.setBackgroundResource(NBResFinder.getId(context, "drawable", "btn_getcode_shape2"));
						new CountDownTimer(ret.optJSONObject("data").optInt("delay") * 1000L, 1000) {
							@Override
							public void onTick(long millisUntilFinished) {
								btn.setText((millisUntilFinished / 1000) + "秒后可重新获取");
							}

							@Override
							public void onFinish() {
								btn.setEnabled(true);
								btn.setText("获取验证码");
								btn.setBackgroundResource(NBResFinder.getId(context, "drawable", "btn_getcode_shape1"));
							}
						}.start();
					}

					@Override
					public void onFailed(JSONObject ret) {
						String msg = ret.optInt("code") == 999 ? "获取验证码失败，请重试(999)" : ret.optString("msg");
						Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
