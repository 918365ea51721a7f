/*
 * Account recovery by phone. Get-code sends a "findaccount" SMS code through
 * PassportPhoneReg.sendCode, and next posts the phone and code to list the accounts bound to it.
 * Each entry's username fills the ListView. An empty or absent array only toasts, leaving the list
 * as it was. Tapping a name saves it through addUser with its stored password, or "" if none, then
 * shows the login view.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Finds the accounts bound to a phone with an SMS code; picking one makes it the last user.
 */
public class PassportRetrieveAccount extends PassportBaseDialog {

	private EditText mPhone;
	private EditText mCode;
	private Button mGetCode;
	private ListView mList;

	public PassportRetrieveAccount(Context context) {
		super(context, "passport_retrieve_account");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhone = find("etPhone");
		mCode = find("etAuthCode");
		mList = find("accountList");
		mGetCode = find("btGetCode");
		mGetCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassportPhoneReg.sendCode(sContext, mGetCode, mPhone.getText().toString(), "findaccount");
			}
		});
		click("nextBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findAccounts();
			}
		});
		backToLogin();
	}

	private void findAccounts() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mPhone.getText().toString());
		params.put("vcode", mCode.getText().toString());
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/mobile/accounts",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					@Override
					public void onSuccess(JSONObject result) {
						JSONArray data = result.optJSONArray("data");
						final List<String> names = new ArrayList<String>();
						// The null check sits in the loop condition, so a missing array yields an
						// empty names list instead of an exception.
						for (int i = 0; data != null && i < data.length(); i++) {
							names.add(data.optJSONObject(i).optString("username"));
						}
						if (names.isEmpty()) {
							Toast.makeText(sContext, "该手机号未绑定账号", Toast.LENGTH_SHORT).show();
							return;
						}
						// The adapter and click listener are replaced on each successful search,
						// so taps always refer to the latest result.
						mList.setAdapter(new ArrayAdapter<String>(sContext,
								android.R.layout.simple_list_item_1, names));
						mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// names is the same list the adapter shows, so the position
								// indexes it directly.
								String name = names.get(position);
								Passport.getInstance().addUser(name, Passport.getInstance().getPwd(name), true);
								Passport.getInstance().showLoginView();
							}
						});
					}

					@Override
					public void onFailed(JSONObject result) {
						toastFailed(sContext, result, "请求失败，请重试(999)");
					}
				});
	}
}
