/*
 * Confirm dialog whose title, message and button labels come from the constructor and are applied
 * in onCreate. Unlike the other passport dialogs it may be cancelable. Each button calls one
 * Listener method, so setListener has to be called before either button can be tapped.
 */
package com.belsano.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Small confirm dialog: title, message and a yes and a no button that call the listener.
 */
public class PassportDialog extends PassportBaseDialog {

	private String mTitle;
	private String mMsg;
	private String mYes;
	private String mNo;
	private Listener mListener;

	public interface Listener {
		void yesCallback();

		void noCallback();
	}

	public PassportDialog(Context context, String title, String msg, String yes, String no, boolean cancelable) {
		super(context, "passport_dialog");
		mTitle = title;
		mMsg = msg;
		mYes = yes;
		mNo = no;
		// This runs after the base constructor's setCancelable(false), so the caller's value is
		// the one that holds.
		setCancelable(cancelable);
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) find("dialogTitle")).setText(mTitle);
		((TextView) find("dialogMsg")).setText(mMsg);
		TextView yes = find("dialogYes");
		yes.setText(mYes);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.yesCallback();
			}
		});
		TextView no = find("dialogNo");
		no.setText(mNo);
		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.noCallback();
			}
		});
	}
}
