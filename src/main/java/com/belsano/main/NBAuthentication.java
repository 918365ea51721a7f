/*
 * Modal real-name verification dialog that can sit between a login or a payment and its
 * continuation. The caller chooses a response type (1 for login, 2 for payment) and passes the
 * pending NBResult and NBPayInfo, which the dialog hands back to NB.loginInterception or
 * NB.payInterception once the user submits or cancels. Submitting posts the name and ID number
 * through NBHTTP.post to the real-auth endpoint; only a server code of 200 resumes the flow and
 * closes the dialog. When the uid belongs to the guest account, cancelling a payment without
 * verification abandons it through NB.setPaying(false), and a successful submission is reported to
 * Passport.guestAuthenticationFinish.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The context passed to either constructor is cast to Activity, so passing any other Context
 * throws ClassCastException. The Boolean parameters are unboxed, so passing null for them throws
 * NullPointerException.
 */
public class NBAuthentication extends Dialog {
    private boolean isMandatory = false;//默认非强制实名认证
    private boolean isGuest = false;//默认非游客账号
    /**
     * Used to look up layout and view ids by name through NBResFinder, and as the context for
     * Toasts.
     */
    private Activity sContext;
    private TextView mCommit;
    private TextView mShutdown;//实名认证取消
    /**
     * 0 means nothing is waiting, 1 means a login is waiting and 2 means a payment is waiting. The
     * guest constructor leaves it at 0, so cancelling or submitting in that case only closes the
     * dialog.
     */
    private int mResponseType = 0 ;
    /**
     * Together with payInfo, this is handed back to NB untouched when the pending flow resumes.
     * Both are set to null when a guest payment is abandoned.
     */
    private NBResult belsanoResult;
    private NBPayInfo payInfo;
    private String msg = "";
    /**
     * Sent as pf_uid and compared with Passport's guest uid to decide whether the guest-only
     * branches apply.
     */
    private String uid = "";

    /**
     * Constructor used for login or payment interception. isGuest stays false here, so guest
     * handling depends only on comparing uid with the guest uid.
     */
    public NBAuthentication(Context context, Boolean isMandatory,
                            NBResult belsanoResult, NBPayInfo payInfo, int responseType, String uid, String msg)
    {
        super(context);
        sContext = (Activity) context;
        this.isMandatory = isMandatory;
        this.mResponseType = responseType;
        this.belsanoResult = belsanoResult;
        this.payInfo = payInfo;
        this.msg = msg;
        this.uid = uid;
    }

    /**
     * Constructor for standalone verification with nothing pending. mResponseType stays 0, so no
     * interception callback fires.
     */
    public NBAuthentication(Context context, Boolean isGuest, Boolean isMandatory, String uid, String msg) {
        super(context);
        sContext = (Activity) context;
        this.isGuest = isGuest;
        this.isMandatory = isMandatory;
        this.msg = msg;
        this.uid = uid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The transparent background lets the layout's own shape show. requestWindowFeature must
        // run before setContentView, otherwise the window throws.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题栏
        // With this set, the default Back handling never closes the dialog, so onKeyDown has to
        // handle Back itself in the non-mandatory case.
        setCancelable(false);//禁止直接取消弹窗
        setContentView(NBResFinder.getId(sContext, "layout", "nb_authentication"));
        TextView tv = findViewById(NBResFinder.getId(sContext, "id", "authenticationMsgTv"));
        // The layout's default text stays unless a non-empty message is supplied and the text view
        // exists in the layout.
        if (msg != null && !msg.equals("") && tv != null) {
            tv.setText(msg);
        }
        mShutdown = findViewById(NBResFinder.getId(sContext, "id", "go_Shutdown"));

        // With the cancel button hidden and the dialog not cancelable, a mandatory dialog can only
        // be closed by a successful submission.
        if (isMandatory) {//强制实名认证时隐藏取消按钮
            mShutdown.setVisibility(View.GONE);
        }

        mShutdown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mResponseType == 1){//登录拦截
                    NB.getInstance().loginInterception(belsanoResult);
                }
                if(mResponseType == 2){//支付拦截
                    // A guest payment goes ahead only if the guest is already verified. Otherwise
                    // the pending payment is dropped and NB's paying flag is cleared, so a new
                    // payment can start. This branching is repeated in onKeyDown, and the two
                    // copies must stay in step.
                    if(Passport.getInstance().getGuestUid().equals(uid)) {//游客账号
                        if(!NB.getInstance().getGuestAuthentication()) {//游客账号未实名时放弃本次支付
                            belsanoResult = null;
                            payInfo = null;
                            NB.getInstance().setPaying(false);
                        }else {
                            NB.getInstance().payInterception(belsanoResult,payInfo);
                        }
                    }else {
                        NB.getInstance().payInterception(belsanoResult,payInfo);
                    }
                }

                dismiss();//关闭弹窗
            }
        });

        mCommit = findViewById(NBResFinder.getId(sContext, "id", "commit"));
        mCommit.setOnClickListener(commitClick());//提交实名制认证，并返回对应的消息，成功或失败
    }

    //提交实名制认证
    private View.OnClickListener commitClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name and ID number are sent exactly as typed, with no checks on this side;
                // the server's reply decides the outcome.
                EditText rn_name = findViewById(NBResFinder.getId(sContext, "id", "nb_name"));
                EditText rn_id = findViewById(NBResFinder.getId(sContext, "id", "IDnumber"));
                final String nbName = rn_name.getText().toString();
                final String idNumber = rn_id.getText().toString();

                Map<String, String> params = new HashMap<>();
                params.put("rn_name", nbName);
                params.put("rn_id", idNumber);
                params.put("pf_uid", uid);

                // getCommonReqParams adds the device and game fields and the signature to this
                // map, and post turns every reply into code, msg and data, so onFailed also
                // receives a message to show.
                NBHTTP.getInstance().post(ConstNB.API_HOST + ConstNB.API_REAL_AUTH, NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
                    @Override
                    public void onSuccess(JSONObject jResult) {

                        // The pending login or payment resumes only after the server accepts the
                        // verification.
                        if(mResponseType == 1){//登录拦截
                            NB.getInstance().loginInterception(belsanoResult);
                        }
                        if(mResponseType == 2){//支付拦截
                            NB.getInstance().payInterception(belsanoResult,payInfo);
                        }

                        // isGuest comes from the guest constructor, and the uid comparison covers
                        // interception dialogs that were opened for the guest account.
                        if(isGuest ||Passport.getInstance().getGuestUid().equals(uid)){//游客账号
                            Passport.getInstance().guestAuthenticationFinish(uid);//游客账号实名认证完成
                        }
                        Toast.makeText(sContext, jResult.optString("msg") , Toast.LENGTH_SHORT).show();
                        dismiss();//提交后关闭弹窗
                    }

                    @Override
                    public void onFailed(JSONObject jResult) {
                        // On failure the dialog stays open, so the user can correct the input and
                        // submit again.
                        Toast.makeText(sContext, jResult.optString("msg"), Toast.LENGTH_SHORT).show();
                    }
                });

            }
        };
    }

    /**
     * 如果是非强制认证，点击返回键销毁弹窗后续处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){
        // Mandatory dialogs pass every key to the default handling, which ignores Back because the
        // dialog is not cancelable.
        if(isMandatory){
            return super.onKeyDown(keyCode, event);
        }
        // Back is treated the same way as the cancel button: the pending flow is resumed or
        // abandoned, and then the dialog closes.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            if(mResponseType == 1){//登录拦截
                NB.getInstance().loginInterception(belsanoResult);
            }
            if(mResponseType == 2){//支付拦截
                if(Passport.getInstance().getGuestUid().equals(uid)) {//游客账号
                    if(!NB.getInstance().getGuestAuthentication()) {//游客账号未实名时放弃本次支付
                        belsanoResult = null;
                        this.payInfo = null;
                        NB.getInstance().setPaying(false);
                    }else {
                        NB.getInstance().payInterception(belsanoResult,this.payInfo);
                    }
                }else {
                    NB.getInstance().payInterception(belsanoResult,this.payInfo);
                }
            }
            dismiss();//关闭弹窗
        }

        return super.onKeyDown(keyCode, event);
    }
}
