/*
 * Shows the phone-binding web page in a full-screen dialog and reports success to the caller.
 * start builds a new WebView, places it in a dialog that is created once and reused on later
 * calls, and loads the page with the uid, token and GAME_ID as query parameters. The WebViewClient
 * watches for navigations whose URL ends in one of two fixed markers: one closes the dialog, the
 * other closes it and calls the caller's NBResult with 307. The shared NBLoading indicator is
 * shown before loading starts and hidden when the page finishes or fails.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belsano.helper.NBLoading;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;

public class NBBindPhone {
    private Activity sContext;
    /**
     * Kept between calls so that repeated calls to start show the same dialog instead of stacking
     * new ones.
     */
    private Dialog mBindPhoneDialog;


    protected NBBindPhone(Activity sContext)
    {
        this.sContext = sContext;
    }

    /**
     * Must run on the UI thread, because it inflates views, creates a WebView and shows a dialog.
     */
    protected void start(String uid, String token, final NBResult nbBindPhoneResult)
    {
        View layout = LayoutInflater.from(sContext).inflate(NBResFinder.getId(sContext, "layout", "nbbindphone_webview"), null);
        final WebView wvBindPhone = layout.findViewById(NBResFinder.getId(sContext, "id", "nbbindphone_webview"));
        //设置js支持
        wvBindPhone.getSettings().setJavaScriptEnabled(true);
        wvBindPhone.setBackgroundColor(Color.TRANSPARENT);
        wvBindPhone.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("BELSANO", "BindPhone   url :" + url);

                // Navigations to either marker are consumed by returning true, so the WebView
                // never actually loads them. Any other URL goes to the default handling.
                if(url.endsWith("belsano_e9jGvY8C_close")){//关闭
                    mBindPhoneDialog.dismiss();
                }else if(url.endsWith("belsano_e9jGvY8C_success")){//绑定成功后关闭
                    mBindPhoneDialog.dismiss();
                    // The result callback fires only on the success marker. Closing the page or a
                    // load error reports nothing to the caller.
                    nbBindPhoneResult.onResult(307, NBResult.DEFAULT_RESULT);
                }else{
                    return super.shouldOverrideUrlLoading(view, url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl){
                // Hiding the loader on error as well keeps the indicator from staying on screen
                // when the page cannot load.
                NBLoading.getInstance().hide();
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                NBLoading.getInstance().hide();
            }
        });

        // The dialog is built only once. Later calls swap in the new layout, which holds a new
        // WebView, and show the dialog again.
        if(mBindPhoneDialog == null){
            // The screen size is read only when the dialog is first created, so later calls keep
            // that first width and height.
            DisplayMetrics dm = new DisplayMetrics();
            sContext.getWindowManager().getDefaultDisplay().getMetrics(dm);

            mBindPhoneDialog = new Dialog(sContext, NBResFinder.getId(sContext, "style", "FullScreenlucent"));
            mBindPhoneDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            mBindPhoneDialog.setContentView(layout);

            mBindPhoneDialog.getWindow().setLayout(dm.widthPixels, dm.heightPixels);
        } else {
            mBindPhoneDialog.setContentView(layout);
        }
        mBindPhoneDialog.show();


        try{
            String url = ConstNB.API_HOST + ConstNB.API_BIND_PHONE_WEB + "?uid=" + uid + "&token=" + token + "&game_id=" + ConstNB.GAME_ID;
            // The loader is shown before loadUrl, and one of the two WebViewClient callbacks above
            // hides it.
            NBLoading.getInstance().setLabel("加载中...").show();
            wvBindPhone.loadUrl(url);
        }catch (Exception ex) {
            // If loading fails, the dialog closes. The loader shown just before may stay visible,
            // because only the WebViewClient callbacks hide it.
            mBindPhoneDialog.dismiss();
        }
    }

}
