/*
 * Offered after a login, to bind a phone to the account given by uid and token. The get-code
 * button sends a "bind" SMS code through PassportPhoneReg.sendCode, which also runs the countdown
 * on that button. bind posts the uid, token, phone and code. On success it toasts the server
 * message, dismisses, and passes the uid, the returned username and mIsNew to phoneBindFinish.
 * Skip only dismisses, without telling Passport.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a phone to the account just logged in; it may be skipped.
 */
public class PassportPhoneBind extends PassportBaseDialog {

	private String mUid;
	private String mToken;
	/**
	 * Boxed flag from the caller, handed unchanged to phoneBindFinish.
	 */
	private Boolean mIsNew;

	public PassportPhoneBind(Context context, String uid, String token, Boolean isNew) {
		super(context, "passport_phone_bind");
		mUid = uid;
		mToken = token;
		mIsNew = isNew;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final EditText mobile = find("bindMobile");
		final EditText vcode = find("bindCode");
		final Button getCode = find("bindGetCode");
		getCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassportPhoneReg.sendCode(sContext, getCode, mobile.getText().toString(), "bind");
			}
		});
		click("bindBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No empty check here; both fields are sent as typed and the server's answer
				// decides.
				bind(mobile.getText().toString(), vcode.getText().toString());
			}
		});
		click("bindSkip", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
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
						// The dialog is dismissed before Passport is told, and the username comes
						// from the response data rather than this dialog.
						Passport.getInstance().phoneBindFinish(mUid, ret.optJSONObject("data").optString("username"),
								mIsNew, false);
					}

					@Override
					public void onFailed(JSONObject ret) {
						toastFailed(sContext, ret, "绑定失败，请稍候再试(999)");
					}
				});
	}
}
