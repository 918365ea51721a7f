package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.belsano.helper.NBResFinder;

/**
 * Small confirm dialog: title, message and a yes and a no button that call the listener.
 */
public class PassportDialog extends Dialog {

	private static Activity sContext;
	private String mTitle;
	private String mMsg;
	private String mYes;
	private String mNo;
	private onLister mListener;

	public interface onLister {
		void yesCallback();

		void noCallback();
	}

	public PassportDialog(Context context, String title, String msg, String yes, String no, boolean cancelable) {
		super(context);
		sContext = (Activity) context;
		mTitle = title;
		mMsg = msg;
		mYes = yes;
		mNo = no;
		setCancelable(cancelable);
	}

	public void setListener(onLister listener) {
		mListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(NBResFinder.getId(sContext, "layout", "passport_dialog"));
		((TextView) findViewById(NBResFinder.getId(sContext, "id", "dialogTitle"))).setText(mTitle);
		((TextView) findViewById(NBResFinder.getId(sContext, "id", "dialogMsg"))).setText(mMsg);
		TextView yes = (TextView) findViewById(NBResFinder.getId(sContext, "id", "dialogYes"));
		yes.setText(mYes);
		yes.setOnClickListener(v -> mListener.yesCallback());
		TextView no = (TextView) findViewById(NBResFinder.getId(sContext, "id", "dialogNo"));
		no.setText(mNo);
		no.setOnClickListener(v -> mListener.noCallback());
	}
}
