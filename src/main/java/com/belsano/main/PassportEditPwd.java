/*
 * Takes the auth code from the constructor, asks for the new password twice, and posts the code
 * and the password to the reset endpoint. The username comes back in the response rather than from
 * this dialog. On success, a saved account gets its stored password replaced, and editPwdSuccess
 * receives the name and password either way. Failure toasts and leaves the dialog open.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Last step of password recovery: sets a new password with the auth_code from the verify step.
 */
public class PassportEditPwd extends PassportBaseDialog {

	private static final String TAG = "PassportEditPwd";
	private String mAuthCode;
	private EditText mPwd;
	private EditText mPwd2;

	public PassportEditPwd(Context context, int type, String authCode, String phoneOrMail) {
		super(context, "passport_edit_pwd");
		// type and phoneOrMail are only logged here; neither is kept on the instance.
		NBUtils.log(TAG, type + "/" + phoneOrMail);
		mAuthCode = authCode;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPwd = find("etNewPwd");
		mPwd2 = find("etConfirmPwd");
		click("submitBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		backToLogin();
	}

	private void submit() {
		final String pwd = mPwd.getText().toString();
		if (pwd.equals("")) {
			Toast.makeText(sContext, "请输入新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// The empty check runs first, so an empty first field reports a missing password even when
		// the confirm field has text.
		if (!pwd.equals(mPwd2.getText().toString())) {
			Toast.makeText(sContext, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("auth_code", mAuthCode);
		params.put("password", pwd);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/reset-password",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						JSONObject data = result.optJSONObject("data");
						// Missing data yields "", and that empty name goes on to both the contains
						// check and editPwdSuccess.
						String username = data == null ? "" : data.optString("username");
						// 已保存的账号同步更新密码
						if (Passport.getInstance().getUsers().contains(username)) {
							Passport.getInstance().addUser(username, pwd, true);
						}
						Toast.makeText(sContext, "密码修改成功", Toast.LENGTH_SHORT).show();
						// Called whether or not the account was saved on this device.
						Passport.getInstance().editPwdSuccess(username, pwd);
					}

					@Override
					public void onFailed(JSONObject result) {
						toastFailed(sContext, result, "修改密码失败，请重试(999)");
					}
				});
	}
}
