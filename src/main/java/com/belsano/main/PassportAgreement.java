package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Toast;

import com.belsano.helper.NBResFinder;

/**
 * Register and privacy policy; agreeing is kept and the login goes on.
 */
public class PassportAgreement extends Dialog {

	private static Activity sContext;

	public PassportAgreement(Context context) {
		super(context);
		sContext = (Activity) context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout", "passport_agreement"));
		final WebView web = (WebView) findViewById(NBResFinder.getId(sContext, "id", "agreementWeb"));
		web.loadUrl(ConstNB.API_HOST + ConstNB.REGISTER_POLICY_URL);
		findViewById(NBResFinder.getId(sContext, "id", "agreementReg"))
				.setOnClickListener(v -> web.loadUrl(ConstNB.API_HOST + ConstNB.REGISTER_POLICY_URL));
		findViewById(NBResFinder.getId(sContext, "id", "agreementPrivacy"))
				.setOnClickListener(v -> web.loadUrl(ConstNB.API_HOST + ConstNB.PRIVACY_POLICY_URL));
		findViewById(NBResFinder.getId(sContext, "id", "agreementAgree")).setOnClickListener(v -> {
			Passport.getInstance().setAgreeAgreement(true);
			dismiss();
			Passport.getInstance().loginIng();
		});
		findViewById(NBResFinder.getId(sContext, "id", "agreementDisagree")).setOnClickListener(
				v -> Toast.makeText(sContext, "请先同意用户协议和隐私政策", Toast.LENGTH_SHORT).show());
	}
}
