/*
 * Handles the verification step of password recovery: it sends a one-time code to a phone or
 * mailbox and checks the code the user enters. A get-code tap posts to a sendcode endpoint, and on
 * server code 200 it sends a message to mHandler, which disables the button and counts down the
 * delay the server returned before enabling it again. A next tap posts the address and the typed
 * code to a verify endpoint and, on success, passes the server's auth_code to
 * Passport.showEditPwdView. The address that next sends is typedPhoneOrMail, which only a get-code
 * tap assigns, so the code must be requested before verifying.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PassportRetrievePwdBVerify extends Dialog {

	private static final String TAG = "PassportRetrievePwdBVerify";
	private Activity sContext;
	private TextView tvPhoneOrMail;
	private TextView tvPhoneOrMailLabel;
	private Button mGetCode;
	private EditText mAuthCode;
	private EditText etPhoneOrMail;
	private Handler mHandler;
	/**
	 * Value handed in by the previous dialog; it is only displayed, while requests use what the
	 * user types into etPhoneOrMail.
	 */
	private String mPhoneOrMail;
	/**
	 * Channel number: 0 is phone; get-code treats only 1 as email, while verify treats any
	 * non-zero value as email.
	 */
	private int mCode;
	/**
	 * Address typed at the most recent get-code tap, reused by the verify request.
	 */
	private String typedPhoneOrMail;
	/**
	 * Endpoint path shared by both requests and overwritten by each tap before posting.
	 */
	private String mUrl;

	public PassportRetrievePwdBVerify(Context context, int code,
			String phoneOrMail) {
		super(context);
		NBUtils.log(TAG, "PassportRetrievePwdBVerify  code：  " + code
				+ "/phoneOrMail:  " + phoneOrMail);
		sContext = (Activity) context;
		this.mCode = code;
		this.mPhoneOrMail = phoneOrMail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout",
				"passport_retrieve_pwd_b_verify"));

		etPhoneOrMail = findViewById(NBResFinder.getId(sContext, "id",
				"etPhoneOrMail"));
		tvPhoneOrMail = findViewById(NBResFinder.getId(sContext,
				"id", "tvPhoneOrMail"));
		tvPhoneOrMail.setText(mPhoneOrMail);
		tvPhoneOrMailLabel = findViewById(NBResFinder.getId(sContext,
				"id", "tvPhoneNumber"));
		// The label reads phone number for channel 0 and mailbox for every other value.
		if (mCode == 0) {
			tvPhoneOrMailLabel.setText("手机号");
		} else {
			tvPhoneOrMailLabel.setText("邮箱");
		}
		mGetCode = findViewById(NBResFinder.getId(sContext, "id",
				"btGetCode"));
		mGetCode.setOnClickListener(btGetCodeClick());
		findViewById(NBResFinder.getId(sContext, "id", "nextBtn"))
				.setOnClickListener(nextClick());
		findViewById(NBResFinder.getId(sContext, "id", "retrievePwdRelativeL"))
				.setOnClickListener(backClick());
		mAuthCode = findViewById(NBResFinder.getId(sContext, "id",
				"etAuthCode"));

		// A Handler built without a Looper binds to the thread running onCreate, so the button and
		// the countdown timer below are touched on that thread, whichever thread sends the
		// message.
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				int what = msg.what;

				// Only what 200 is acted on; the get-code callback sets what to the server code,
				// which is always 200 when it sends.
				if (what == 200) {
					Bundle data = msg.getData();
					int delay = data.getInt("delay");

					mGetCode.setClickable(false);
					mGetCode.setEnabled(false);
					mGetCode
							.setBackgroundResource(NBResFinder.getId(
									sContext, "drawable",
									"btn_getcode_shape2"));

					// 按服务器返回的秒数倒计时，结束后恢复按钮
					new CountDownTimer(delay * 1000, 1000) {

						@Override
						public void onTick(long millisUntilFinished) {
							// Integer division truncates: with delay 60 the timer starts at 60000
							// ms, and a tick at 59400 ms shows 59, counting down about once per
							// second.
							mGetCode.setText((millisUntilFinished / 1000) + "秒后可重新获取");
						}

						@Override
						public void onFinish() {
							// Restores the button's click state, text and first background so that
							// a new code can be requested.
							mGetCode.setClickable(true);
							mGetCode.setText("获取验证码");
							mGetCode.setEnabled(true);
							mGetCode
									.setBackgroundResource(NBResFinder.getId(
											sContext, "drawable",
											"btn_getcode_shape1"));
						}

					}.start();
				}
			}

		};

	}

	private View.OnClickListener btGetCodeClick() {

		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Snapshot of the field at tap time; the verify request does not see later edits
				// to the field unless get-code is tapped again.
				typedPhoneOrMail = etPhoneOrMail.getText().toString();
				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("codetype", "findpass");

				// 判断是手机或邮箱。mCode=0:手机;1：邮箱
				switch (mCode) {
				// With a channel other than 0 or 1, no address is added and mUrl keeps its
				// previous value.
				case 0:
					requestParams.put("mobile", typedPhoneOrMail);
					mUrl = "/passport/mobile/sendcode";
					break;
				case 1:
					requestParams.put("email", typedPhoneOrMail);
					mUrl = "/passport/email/sendcode";
					break;
				default:
					break;
				}
				NBHTTP.getInstance().post(PassportConst.SDK_HOST + mUrl,
						NBHTTP.getCommonReqParams(requestParams),
						new NBHTTPResult() {

							@Override
							public void onSuccess(JSONObject result) {
								JSONObject jData = result.optJSONObject("data");
								// A response without a data object goes to onFailed, which shows
								// the server's msg, or the fixed text for code 999.
								if (jData == null) {
									onFailed(result);
									return;
								}
								int code = result.optInt("code");
								int delay = jData.optInt("delay");
								String msg = result.optString("msg");
								// A non-200 code only shows the message; the button stays enabled
								// and no countdown starts.
								if (code != 200) {
									Toast.makeText(sContext, msg,
											Toast.LENGTH_SHORT).show();
								} else {
									mAuthCode.requestFocus();
									Message message = new Message();
									// what carries the 200 code so that the handler's check
									// matches, and the delay travels in the bundle.
									message.what = code;
									Bundle requestBundle = new Bundle();
									requestBundle
											.putInt(
													"delay",
													delay);
									message.setData(requestBundle);
									mHandler.sendMessage(message);
									Toast.makeText(sContext, msg,
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void onFailed(JSONObject result) {
								String msg = result.optString("msg");
								int rcode = result.optInt("code");
								// 验证码获取失败自定义的msg
								if (rcode == 999) {
									msg = "获取验证码失败，请重试(999)";
								}
								Toast.makeText(sContext, msg, Toast.LENGTH_SHORT)
										.show();
							}

						});

			}
		};

	}

	private View.OnClickListener backClick() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Passport.getInstance().showLoginView();
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns to the login view; the dialog is non-cancelable, so super does not cancel
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Passport.getInstance().showLoginView();
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener nextClick() {
		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String authCode = mAuthCode.getText().toString();

				Map<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("codetype", "findpass");

				// Unlike get-code, any non-zero channel takes the email branch here.
				if (mCode == 0) {
					requestParams.put("mobile", typedPhoneOrMail);
					requestParams.put("vcode", authCode);
					mUrl = "/passport/mobile/verify";
				} else {
					requestParams.put("email", typedPhoneOrMail);
					requestParams.put("vcode", authCode);
					mUrl = "/passport/email/verify";
				}

				NBHTTP.getInstance().post(PassportConst.SDK_HOST + mUrl,
						NBHTTP.getCommonReqParams(requestParams),
						new NBHTTPResult() {

							@Override
							public void onSuccess(JSONObject result) {
								JSONObject jData = result.optJSONObject("data");
								if (jData == null) {
									onFailed(result);
									return;
								}

								int code = result.optInt("code");
								String msg = result.optString("msg");

								if (code != 200) {
									NBUtils.log(TAG, "校验用户提交的验证码 code:"
											+ code);
									Toast.makeText(sContext, msg,
											Toast.LENGTH_SHORT).show();
								} else {
									// This auth_code from the response shadows the code the user
									// typed, and it is what the edit-password step receives.
									String authCode = jData
											.optString("auth_code");
									// The channel number and the address from the last get-code
									// tap are passed along with the auth code.
									Passport.getInstance().showEditPwdView(
											sContext, mCode, authCode,
											typedPhoneOrMail);
								}
							}

							@Override
							public void onFailed(JSONObject result) {
								String msg = result.optString("msg");
								int rcode = result.optInt("code");
								if (rcode == 999) {
									msg = "获取验证码失败，请重试(999)";
								}
								Toast.makeText(sContext, msg, Toast.LENGTH_SHORT)
										.show();
							}
						});
			}

		};
	}

}
