package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResFinder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a phone to the account just logged in; it may be skipped.
 */
public class PassportPhoneBind extends Dialog {

	private static Activity sContext;
	private String mUid;
	private String mToken;
	private Boolean mIsNew;

	public PassportPhoneBind(Context context, String uid, String token, Boolean isNew) {
		super(context);
		sContext = (Activity) context;
		mUid = uid;
		mToken = token;
		mIsNew = isNew;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout", "passport_phone_bind"));
		final EditText mobile = (EditText) findViewById(NBResFinder.getId(sContext, "id", "bindMobile"));
		final EditText vcode = (EditText) findViewById(NBResFinder.getId(sContext, "id", "bindCode"));
		final Button getCode = (Button) findViewById(NBResFinder.getId(sContext, "id", "bindGetCode"));
		getCode.setOnClickListener(v -> PassportPhoneReg.sendCode(sContext, getCode, mobile.getText().toString(), "bind"));
		findViewById(NBResFinder.getId(sContext, "id", "bindBtn"))
				.setOnClickListener(v -> bind(mobile.getText().toString(), vcode.getText().toString()));
		findViewById(NBResFinder.getId(sContext, "id", "bindSkip")).setOnClickListener(v -> dismiss());
	}

	private void bind(String mobile, String vcode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", mUid);
		params.put("token", mToken);
		params.put("mobile", mobile);
		params.put("vcode", vcode);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/bind",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject ret) {
						Toast.makeText(sContext, ret.optString("msg"), Toast.LENGTH_SHORT).show();
						dismiss();
						Passport.getInstance().phoneBindFinsh(mUid, ret.optJSONObject("data").optString("username"),
								mIsNew, false);
					}

					@Override
					public void onFailed(JSONObject ret) {
						String msg = ret.optInt("code") == 999 ? "绑定失败，请稍候再试(999)" : ret.optString("msg");
						Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
