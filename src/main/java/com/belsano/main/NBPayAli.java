/*
 * Opens a full-screen dialog with a WebView that loads the server's Alipay web page for one order
 * and watches its navigations for the result. Each navigation goes through
 * shouldOverrideUrlLoading. alipay scheme links are passed to the system, and http and https links
 * stay in the WebView. URLs ending in the success or fail marker close the dialog and report 304
 * or 305 to the given callback. Closing reports 306, and an error while building the page URL
 * reports 305. A loading indicator is shown before the load and hidden when any page finishes or
 * fails.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付宝支付操作
 *
 */
class NBPayAli {


	private final String TAG = "NBAliPay";

	private Activity sContext; // 调用该SDK的Activity

	private Dialog mPayDialog;


	protected NBPayAli(Activity context) {
		this.sContext = context;
	}


	protected void start(NBPayInfo payinfo, JSONObject sdkPayInfo, final NBResult result) {

		NBUtils.log(TAG, this.getClass().getName() + "开始:" + sdkPayInfo.optString("sdk_order_id"));

		// 当前页面
		View view = LayoutInflater.from(this.sContext).inflate(NBResFinder.getId(this.sContext, "layout", "nbpay_webview"), null);

		// 当前页面WebView
		final WebView webview = view.findViewById(NBResFinder.getId(this.sContext, "id", "nbpay_webview"));
		webview.getSettings().setJavaScriptEnabled(true); // 支持javascript
		webview.setWebViewClient(new WebViewClient() {

			// 重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// 添加支付宝到浏览器的唤醒处理
				if (url.startsWith("alipays:") || url.startsWith("alipay")) {
					try {
						// A launch error is swallowed, and the same URL still goes through the
						// checks below.
						NBPayAli.this.sContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (Exception e) {
						// 无法唤起时忽略
					}
				}

				// URL以belsano_e9jGvY8C_success结尾时表示支付成功
				if (url.endsWith("belsano_e9jGvY8C_success")) {

					NBPayAli.this.mPayDialog.dismiss();
					result.onResult(304, NBResult.DEFAULT_RESULT);
				}

				// URL以belsano_e9jGvY8C_fail结尾时表示支付失败
				else if (url.endsWith("belsano_e9jGvY8C_fail")) {

					NBPayAli.this.mPayDialog.dismiss();
					result.onResult(305, NBResult.DEFAULT_RESULT);
				}

				// 统一资源定位符
				if (url.startsWith("http://") || url.startsWith("https://")) {
					view.loadUrl(url);
				}

				return true; // 所有链接都由当前WebView自行处理
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				NBLoading.getInstance().hide();
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				NBLoading.getInstance().hide();
			}


		});


		// 关闭
		view.findViewById(NBResFinder.getId(this.sContext, "id", "nbpay_webview_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBPayAli.this.mPayDialog.dismiss();
				result.onResult(306, NBResult.DEFAULT_RESULT);
			}
		});

		// The dialog is reused when start runs again on the same instance; unlike NBPay, it is
		// shown on every call.
		if (this.mPayDialog == null) {

			DisplayMetrics metrics = new DisplayMetrics();
			this.sContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			this.mPayDialog = new Dialog(this.sContext, NBResFinder.getId(this.sContext, "style", "FullScreen"));
			this.mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.mPayDialog.setContentView(view);
			this.mPayDialog.getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);

		} else {
			this.mPayDialog.setContentView(view);
		}
		this.mPayDialog.show();

		// 加载支付页面
		try {
			String url = String.format("%s%s", ConstNB.API_HOST, ConstNB.API_PAY_ALIPAY_WEB);
			// Only the goods name and description are URL-encoded as UTF-8; the order id and
			// amount are inserted as the server sent them.
			url += String.format("?sdk_order_id=%s&goods_name=%s&goods_desc=%s&order_amount=%s",
					sdkPayInfo.optString("sdk_order_id"), URLEncoder.encode(payinfo.getGoodsName(), "UTF-8"),
					URLEncoder.encode(payinfo.getGoodsDesc(), "UTF-8"), sdkPayInfo.optString("sdk_order_amount"));
			NBLoading.getInstance().setLabel("加载中...").show();
			webview.loadUrl(url);
		} catch (Exception e) {

			// An encoding error dismisses the dialog and reports 305, the same code as a failed
			// payment.
			this.mPayDialog.dismiss();
			result.onResult(305, NBResult.DEFAULT_RESULT);
		}
	}

}
