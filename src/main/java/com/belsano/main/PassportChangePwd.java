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
 * Changes the password of an account with its old password.
 */
public class PassportChangePwd extends Dialog {

	private static Activity sContext;
	private String mUsername;
	private EditText mAccount;
	private EditText mOldPwd;
	private EditText mNewPwd;

	public PassportChangePwd(Context context, String username) {
		super(context);
		sContext = (Activity) context;
		mUsername = username;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout", "passport_change_pwd"));
		mAccount = (EditText) findViewById(NBResFinder.getId(sContext, "id", "etAccount"));
		mAccount.setText(mUsername);
		mOldPwd = (EditText) findViewById(NBResFinder.getId(sContext, "id", "etOldPwd"));
		mNewPwd = (EditText) findViewById(NBResFinder.getId(sContext, "id", "etNewPwd"));
		findViewById(NBResFinder.getId(sContext, "id", "submitBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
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

	private void submit() {
		final String username = mAccount.getText().toString().trim();
		String oldPwd = mOldPwd.getText().toString();
		final String newPwd = mNewPwd.getText().toString();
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
						Passport.getInstance().addUser(username, newPwd, true);
						Toast.makeText(sContext, "密码修改成功", Toast.LENGTH_SHORT).show();
						Passport.getInstance().showLoginView();
					}

					@Override
					public void onFailed(JSONObject result) {
						String msg = result.optString("msg");
						if (result.optInt("code") == 999) {
							msg = "修改密码失败，请重试(999)";
						}
						Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
					}
				});
	}
}
