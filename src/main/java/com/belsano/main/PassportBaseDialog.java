package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.belsano.helper.NBResFinder;

import org.json.JSONObject;

/**
 * What the passport dialogs share: a transparent window with no title that is not cancelable and
 * shows the layout of the given name, views found by id name, and the way back to the login view.
 */
abstract class PassportBaseDialog extends Dialog {

	final Activity sContext;
	private final String mLayout;
	private boolean mBackToLogin;

	PassportBaseDialog(Context context, String layout) {
		super(context);
		// The context must be an Activity, or this cast throws ClassCastException.
		sContext = (Activity) context;
		mLayout = layout;
		// Back and outside taps do not dismiss these dialogs. PassportDialog sets its own value
		// after this.
		setCancelable(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Must run before setContentView below, because a window feature cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(NBResFinder.getId(sContext, "layout", mLayout));
	}

	<T extends View> T find(String id) {
		// Ids are resolved by name through NBResFinder, so every name passed here must match an id
		// in the layout.
		return findViewById(NBResFinder.getId(sContext, "id", id));
	}

	void click(String id, View.OnClickListener listener) {
		find(id).setOnClickListener(listener);
	}

	/** The backBtn button and the back key show the login view. */
	void backToLogin() {
		// Makes onKeyDown send the back key to the login view as well.
		mBackToLogin = true;
		click("backBtn", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showLoginView();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The event still goes to super afterwards, so the default key handling runs too.
		if (mBackToLogin && keyCode == KeyEvent.KEYCODE_BACK) {
			Passport.getInstance().showLoginView();
		}
		return super.onKeyDown(keyCode, event);
	}

	/** Keeps the account and the token that a login answer gave, then tells the game it logged in (200). */
	static void loggedIn(String username, String pwd, JSONObject data, boolean reg) {
		// optString gives "" for a missing key, so an absent token, uid or mobile_bind is passed
		// on as an empty string.
		String token = data.optString("token");
		Passport passport = Passport.getInstance();
		passport.addUser(username, pwd, true);
		passport.addToken(username, token);
		// reg marks an account created by this request.
		passport.loginSuccess(data.optString("uid"), token, reg, data.optString("mobile_bind"));
	}

	/** Toasts the server's msg, or failed when the request got no answer (code 999). */
	static void toastFailed(Context context, JSONObject ret, String failed) {
		// Any code other than 999 shows the server's msg, which is "" if the answer has none.
		Toast.makeText(context, ret.optInt("code") == 999 ? failed : ret.optString("msg"), Toast.LENGTH_SHORT).show();
	}
}
