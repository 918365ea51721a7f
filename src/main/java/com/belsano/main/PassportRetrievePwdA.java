package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.belsano.helper.NBResFinder;

/**
 * Password recovery for an account with no bound phone or mail: customer service only.
 */
public class PassportRetrievePwdA extends Dialog {

	private static Activity sContext;

	public PassportRetrievePwdA(Context context) {
		super(context);
		sContext = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout", "passport_retrieve_pwd_a"));
		((TextView) findViewById(NBResFinder.getId(sContext, "id", "tvKefu")))
				.setText("该账号未绑定手机号或邮箱，请联系客服找回密码。\n客服QQ：" + ConstSDK.NB_KEFU_QQ);
		findViewById(NBResFinder.getId(sContext, "id", "kefuBtn")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PassportQiYu.getInstance().QiYuonClick();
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
}
