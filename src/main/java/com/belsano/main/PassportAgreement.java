/*
 * Dialog built from the passport_agreement layout that shows the register and privacy policy pages
 * for this game in one WebView. The two tab buttons swap the loaded page. Agreeing records consent
 * in Passport, closes the dialog and resumes login; disagreeing only shows a toast and leaves the
 * dialog open.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

/**
 * Register and privacy policy; agreeing is kept and the login goes on.
 */
public class PassportAgreement extends PassportBaseDialog {

	public PassportAgreement(Context context) {
		super(context, "passport_agreement");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final WebView web = find("agreementWeb");
		// The register policy is shown first, and the register button reloads that same URL.
		web.loadUrl(ConstNB.API_HOST + ConstNB.REGISTER_POLICY_URL + ConstNB.GAME_ID);
		click("agreementReg", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web.loadUrl(ConstNB.API_HOST + ConstNB.REGISTER_POLICY_URL + ConstNB.GAME_ID);
			}
		});
		click("agreementPrivacy", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				web.loadUrl(ConstNB.API_HOST + ConstNB.PRIVACY_POLICY_URL + ConstNB.GAME_ID);
			}
		});
		click("agreementAgree", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consent is stored before dismissing and before loginIng runs, so the resumed
				// login already sees it.
				Passport.getInstance().setAgreeAgreement(true);
				dismiss();
				Passport.getInstance().loginIng();
			}
		});
		click("agreementDisagree", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog stays open, so the user cannot go on without agreeing.
				Toast.makeText(sContext, "请先同意用户协议和隐私政策", Toast.LENGTH_SHORT).show();
			}
		});
	}
}
