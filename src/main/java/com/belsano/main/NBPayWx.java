/*
 * Runs a web-page payment for one order. Start asks the server for a pay URL, and webviewShow
 * loads that URL in a full-screen dialog whose WebView watches each navigation. Results reach the
 * caller as NBResult codes: 304 for the success marker URL, 305 for a failed order request or the
 * fail marker, and 306 when the user closes the dialog. The dialog field is reused across payments
 * on one instance, and the shared NBLoading indicator is shown before each request or page load
 * and hidden when it ends.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBLoading;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

class NBPayWx {

  /**
   * Serves for inflating views, showing toasts, launching intents and owning the dialog.
   */
  private Activity sContext;
  private final String TAG = "NBAliWx";
  /**
   * Created on the first webviewShow call and reused for later payments.
   */
  private Dialog mPayDialog;

  protected NBPayWx(Activity context) {
    sContext = context;
  }

  /**
   * Requests a pay URL for the order from the server, then opens it in a full-screen WebView
   * dialog. The loading indicator shown here is hidden on both callbacks; on failure a toast is
   * shown and nbpayResult gets 305.
   */
  protected void start(NBPayInfo nbPayInfo, JSONObject belsaNoOrderRes, final NBResult nbpayResult) {
    NBUtils.log(TAG, getClass().getName() + "开始:" + belsaNoOrderRes.optString("sdk_order_id"));

    NBLoading.getInstance().setLabel("加载中...").show();

    HashMap<String, String> params = new HashMap<String, String>();
    // optString returns "" for an absent key, so missing order fields are sent to the server as
    // empty strings.
    params.put("sdk_order_id", belsaNoOrderRes.optString("sdk_order_id"));
    params.put("goods_name", nbPayInfo.getGoodsName());
    params.put("order_amount", belsaNoOrderRes.optString("sdk_order_amount"));

    NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_PAY_WEIXIN_ORDER,
        NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
          @Override public void onSuccess(JSONObject msg) {
            NBLoading.getInstance().hide();
            JSONObject param = msg.optJSONObject("data");
            // An absent pay_url is passed on as an empty string.
            webviewShow(param.optString("pay_url"), nbpayResult);
          }

          @Override public void onFailed(JSONObject msg) {
            NBLoading.getInstance().hide();
            Toast.makeText(sContext, "下单失败，请稍候再试", Toast.LENGTH_SHORT).show();
            nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
          }
        });
  }

  /**
   * Builds a fresh WebView on each call. The dialog is created once and reused, so a second
   * payment replaces its content view and shows the same dialog again.
   */
  @SuppressWarnings("deprecation") private void webviewShow(String webUrl,
      final NBResult nbpayResult) {
    View view = LayoutInflater.from(sContext)
        .inflate(NBResFinder.getId(sContext, "layout", "nbpay_webview"), null);

    WebView webView = view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_webview"));

    // The script redirect used on 4.4.3 and 4.4.4 below only works with JavaScript enabled.
    webView.getSettings().setJavaScriptEnabled(true);

    webView.setWebViewClient(new WebViewClient() {
      @Override public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true keeps the WebView from loading a weixin: URL itself. It is offered to the
        // system as ACTION_VIEW, and if that throws, the error is ignored and the dialog stays
        // open.
        if (url.startsWith("weixin:")) {
          try {
            sContext.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url)));
          } catch (Exception e) {
          }
          return true;
        }
        // Matched by suffix, so a URL with anything after the marker, such as "?x=1", falls
        // through to normal loading.
        if (url.endsWith("belsano_e9jGvY8C_success")) {
          NBUtils.log(TAG, "belsano_e9jGvY8C_success");
          mPayDialog.dismiss();
          nbpayResult.onResult(304, NBResult.DEFAULT_RESULT);
          return true;
        }
        if (url.endsWith("belsano_e9jGvY8C_fail")) {
          mPayDialog.dismiss();
          nbpayResult.onResult(305, NBResult.DEFAULT_RESULT);
          return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
      }

      @Override
      public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Hides the indicator so a failed load does not leave it spinning, and the dialog stays
        // open.
        NBLoading.getInstance().hide();
      }

      @Override public void onPageFinished(WebView view, String title) {
        NBLoading.getInstance().hide();
      }
    });

    view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_webview_close"))
        .setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View v) {
            mPayDialog.dismiss();
            nbpayResult.onResult(306, NBResult.DEFAULT_RESULT);
          }
        });
    // The screen size is measured only when the dialog is created, and later payments keep that
    // first size.
    if (mPayDialog == null) {
      DisplayMetrics dm = new DisplayMetrics();
      sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
      mPayDialog = new Dialog(sContext, NBResFinder.getId(sContext, "style", "FullScreen"));
      mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
      mPayDialog.setContentView(view);
      mPayDialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
    } else {
      mPayDialog.setContentView(view);
    }
    mPayDialog.show();
    // Shown over the dialog and hidden by onPageFinished or onReceivedError.
    NBLoading.getInstance().setLabel("加载中...").show();
    String osVersion = Build.VERSION.RELEASE;
    // On these two releases the page is reached through a script redirect from a document whose
    // base URL is API_HOST, instead of loadUrl.
    if ("4.4.3".equals(osVersion) || "4.4.4".equals(osVersion)) {
      webView.loadDataWithBaseURL(
          ConstNB.API_HOST, "<script>window.location.href=\"" + webUrl + "\";</script>",
          "text/html", "utf-8", null);
    } else {
      Map<String, String> extraHeaders = new HashMap<String, String>();
      // Sends API_HOST as the Referer header with the pay page request.
      extraHeaders.put("Referer", ConstNB.API_HOST);
      webView.loadUrl(webUrl, extraHeaders);
    }
  }
}
