/*
 * Main login dialog. onCreate fills the account and password fields from the last saved user, then
 * wires the buttons: a dropdown of saved users, removal of the typed account, login, and moves
 * through Passport to the registration, phone login, guest, password recovery, account recovery
 * and change-password dialogs. login posts the typed account and password. Success goes through
 * loggedIn with reg false; failure toasts. The saved-user list and the two fields work together:
 * picking a user fills both fields and hides the list.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Account login, with the saved accounts and the ways to the other passport dialogs.
 */
public class PassportLogin extends PassportBaseDialog {

	private EditText mAccount;
	private EditText mPwd;
	private ListView mUsers;

	public PassportLogin(Context context) {
		super(context, "passport_login");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Passport passport = Passport.getInstance();
		mAccount = find("loginAccount");
		mPwd = find("loginPwd");
		mUsers = find("loginUsers");
		mAccount.setText(passport.lastUser());
		// The password field gets whatever getPwd returns for the last user, which may be empty.
		mPwd.setText(passport.getPwd(passport.lastUser()));
		mUsers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list's adapter is built from getUsers strings, so each item casts to String.
				String username = (String) parent.getItemAtPosition(position);
				mAccount.setText(username);
				mPwd.setText(passport.getPwd(username));
				mUsers.setVisibility(View.GONE);
			}
		});
		click("loginUsersBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The adapter is rebuilt on every tap, so the list reflects users added or removed
				// since the dialog opened.
				mUsers.setAdapter(new ArrayAdapter<String>(sContext,
						android.R.layout.simple_list_item_1, passport.getUsers()));
				// Each tap flips visibility: the first shows the list, the next hides it.
				mUsers.setVisibility(mUsers.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		click("loginRemoveUser", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the account named in the field, not a list selection, then clears both
				// fields and closes the list.
				passport.removeUser(mAccount.getText().toString());
				mAccount.setText("");
				mPwd.setText("");
				mUsers.setVisibility(View.GONE);
			}
		});
		click("loginBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		click("loginReg", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passport.showRegView();
			}
		});
		click("loginPhone", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passport.showPhoneLoginView(false);
			}
		});
		click("loginGuest", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The guest flag is set before the guest view is shown.
				passport.setIsGuest(true);
				passport.showGuestLoginView();
			}
		});
		click("loginRetrievePwd", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passport.showRetrievePwdView();
			}
		});
		click("loginRetrieveAccount", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				passport.showRetrieveAccountView();
			}
		});
		click("loginChangePwd", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the typed account, possibly empty, for the change-password dialog to
				// prefill.
				passport.showChangePwdView(mAccount.getText().toString());
			}
		});
	}

	private void login() {
		// Unlike the change-password and recovery dialogs, the account is not trimmed here.
		final String username = mAccount.getText().toString();
		final String password = mPwd.getText().toString();
		if (username.equals("") || password.equals("")) {
			Toast.makeText(sContext, "请输入账号和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("password", password);
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/login",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject ret) {
						// The password as typed is what loggedIn saves with the account.
						loggedIn(username, password, ret.optJSONObject("data"), false);
					}

					@Override
					public void onFailed(JSONObject ret) {
						toastFailed(sContext, ret, "登录失败，请稍候再试(999)");
					}
				});
	}
}
