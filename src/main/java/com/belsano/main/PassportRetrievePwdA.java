package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Password recovery for an account with no bound phone or mail: customer service only.
 */
public class PassportRetrievePwdA extends PassportBaseDialog {

	public PassportRetrievePwdA(Context context) {
		super(context, "passport_retrieve_pwd_a");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) find("tvKefu")).setText("该账号未绑定手机号或邮箱，请联系客服找回密码。\n客服QQ：" + ConstSDK.NB_KEFU_QQ);
		click("kefuBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the in-app customer service screen.
				PassportQiYu.getInstance().QiYuOnClick();
			}
		});
		backToLogin();
	}
}
