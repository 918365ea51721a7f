/*
 * Collects an account, its old password and a new one, and posts them to the change-password
 * endpoint. The account field is prefilled from the constructor but stays editable, and submit
 * reads whatever it holds when tapped. On success the new password is stored for that account
 * through addUser and the login view is shown. On failure the reason is toasted and the dialog
 * stays open. The back button and back key return to login through backToLogin.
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
 * Changes the password of an account with its old password.
 */
public class PassportChangePwd extends PassportBaseDialog {

	private String mUsername;
	private EditText mAccount;
	private EditText mOldPwd;
	private EditText mNewPwd;

	public PassportChangePwd(Context context, String username) {
		super(context, "passport_change_pwd");
		mUsername = username;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAccount = find("etAccount");
		mAccount.setText(mUsername);
		mOldPwd = find("etOldPwd");
		mNewPwd = find("etNewPwd");
		click("submitBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		backToLogin();
	}

	private void submit() {
		// Only the account is trimmed; both passwords are sent exactly as typed, spaces included.
		final String username = mAccount.getText().toString().trim();
		String oldPwd = mOldPwd.getText().toString();
		final String newPwd = mNewPwd.getText().toString();
		// If any field is empty, this shows a toast and sends no request.
		if (username.equals("") || oldPwd.equals("") || newPwd.equals("")) {
			Toast.makeText(sContext, "请输入账号、原密码和新密码", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", oldPwd);
		params.put("new_password", newPwd);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/change-password",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						// username and newPwd are final locals, so the callback stores the values
						// that were sent, not what the fields hold when the answer arrives.
						Passport.getInstance().addUser(username, newPwd, true);
						Toast.makeText(sContext, "密码修改成功", Toast.LENGTH_SHORT).show();
						Passport.getInstance().showLoginView();
					}

					@Override
					public void onFailed(JSONObject result) {
						toastFailed(sContext, result, "修改密码失败，请重试(999)");
					}
				});
	}
}
