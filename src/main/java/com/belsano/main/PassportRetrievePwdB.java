/*
 * Shows a non-cancelable dialog where the user picks phone or email for password recovery. The
 * constructor stores the code, phone and mail. onCreate inflates the layout by resource name,
 * wires the clicks, and uses mCode to show the phone row only (0), the mail row only (1) or both
 * (any other value). Tapping a row passes the matching value and channel number to
 * Passport.showRetrievePwdBVerify. The back row and the Back key both return to
 * Passport.showLoginView.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belsano.helper.NBResFinder;

public class PassportRetrievePwdB extends Dialog {

	private static final String TAG = "PassportRetrievePwdB";
	/**
	 * The constructor casts its Context, so it must be an Activity.
	 */
	private Activity sContext;
	private TextView phoneTV;
	private TextView mailTv;
	private RelativeLayout phoneRelativeL;
	private RelativeLayout mailRelativeL;
	private String mMail;
	private String mPhone;
	private int mCode;

	public PassportRetrievePwdB(Context context, int code, String phone,
			String mail) {
		super(context);
		sContext = (Activity) context;
		this.mCode = code;
		this.mPhone = phone;
		this.mMail = mail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Must run before setContentView, because Android refuses window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// With cancel disabled, Back and outside taps do not close the dialog by themselves, so
		// onKeyDown sends Back to the login view instead.
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout",
				"passport_retrieve_pwd_b"));

		findViewById(
				NBResFinder.getId(sContext, "id", "retrievePwdRelativeL"))
				.setOnClickListener(retrievePwdBackClick());

		mailRelativeL = findViewById(NBResFinder.getId(
				sContext, "id", "mailRelativeL"));
		phoneRelativeL = findViewById(NBResFinder.getId(
				sContext, "id", "phoneRelativeL"));
		mailRelativeL.setOnClickListener(mailRelativeLClick());
		phoneRelativeL.setOnClickListener(phoneRelativeLClick());

		mailTv = findViewById(NBResFinder.getId(sContext, "id",
				"mailTextv"));
		phoneTV = findViewById(NBResFinder.getId(sContext, "id",
				"phoneTextv"));

		View mailView = findViewById(NBResFinder.getId(sContext, "id",
				"mailView"));
		View phoneView = findViewById(NBResFinder.getId(sContext, "id",
				"phoneView"));

		// For example, mCode 2 hides nothing and fills both texts, so the user can pick either
		// channel.
		switch (mCode) {
		case 0:
			mailRelativeL.setVisibility(View.GONE);
			phoneTV.setText(mPhone);
			// The mailView sibling is hidden along with its row, so nothing of the mail entry
			// stays visible.
			mailView.setVisibility(View.GONE);
			break;
		case 1:
			phoneRelativeL.setVisibility(View.GONE);
			mailTv.setText(mMail);
			phoneView.setVisibility(View.GONE);
			break;
		default:
			phoneTV.setText(mPhone);
			mailTv.setText(mMail);
			break;
		}
	}

	private View.OnClickListener retrievePwdBackClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Passport.getInstance().showLoginView();
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys go straight to the default handling; super is still called for Back, but the
		// dialog is non-cancelable, so it is not cancelled there.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Passport.getInstance().showLoginView();
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener mailRelativeLClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Channel 1 is email and 0 (below) is phone; the verify dialog reads these numbers
				// to pick its label and endpoints.
				Passport.getInstance().showRetrievePwdBVerify(1, mMail);
			}
		};
	}

	private View.OnClickListener phoneRelativeLClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Passport.getInstance().showRetrievePwdBVerify(0, mPhone);
			}
		};
	}
}
