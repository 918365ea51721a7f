/*
 * Shows a side panel as a PopupWindow: a list of menu rows plus a WebView that loads the URL
 * paired with the tapped row. Rows and URLs come from the caller or, when null, from NB; without
 * both, the popup is never built. The WebView client watches URLs for three marker strings and
 * forwards phone-bind, real-name-finished and real-name-prompt events to Passport. Listener
 * callbacks report showing and hiding, and setWindowAlpha fades the host activity. Five quick taps
 * on a hidden view open a dialog of device and configuration values that can be copied or shared.
 */
package com.belsano.main;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belsano.helper.NBMsa;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBUtils;

import java.util.List;

public class PassportLeftPopup extends PopupWindow {
    /**
     * Same object as context, kept typed as Activity for getWindow().
     */
    private Activity activity;
    //当前Activity 上下文
    private Context context;
    private View mMenuView;
    //返回按钮
    private ImageView im;
    //边栏ListView
    private ListView lv;
    /**
     * May be null; every call on it is guarded.
     */
    private PassportLeftPopupListener listener;
    //左边弹出界面控件
    private WebView wv;
    private PassportLeftPopupListAdapter adapter;
    //ListView 数据集
    private List<PassportLeftPopupItemResp> listData;
    /**
     * Indexed by list position, so it needs at least as many entries as listData has rows.
     */
    private String[] mUrl;

    /**
     * @param context     当前Activity
     * @param listViewMsg ListView 数据，为空时使用默认数据
     * @param url         各项对应的链接，为空时使用默认链接
     * @param listener    回调函数
     */
    public PassportLeftPopup(Activity context, List<PassportLeftPopupItemResp> listViewMsg, String[] url,
                             PassportLeftPopupListener listener) {
        super(context);
        this.context = context;
        this.activity = context;
        this.listener = listener;
        this.listData = listViewMsg;
        this.mUrl = url;
        // Fallbacks only replace null; an empty list or array is kept as given.
        if (listViewMsg == null) {
            this.listData = NB.getInstance().getListData();
        }
        if (mUrl == null) {
            this.mUrl = NB.getInstance().getLeftPopupUrl();
        }
        // If either is still null, init is skipped: there is no content view, wv and adapter stay
        // null, loadNewUrl does nothing, and the red-point methods swallow the resulting
        // exceptions.
        if (listData != null && mUrl != null) {
            init();
        }
    }

    private void init() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(NBResFinder.getId(context, "layout", "passport_left_pop"), null);
        this.setContentView(mMenuView);
        //设置PPW 没个View 显示动画
        this.setAnimationStyle(NBResFinder.getId(context, "style", "AnimationLeftFade"));
        //软键盘弹出时调整窗体大小
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // 320 dp converted by dpToPx; full height so the panel spans the side of the screen.
        this.setWidth(dpToPx(context, 320));
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // With focus and a non-null background, the back key and outside touches dismiss the popup
        // through the overridden dismiss().
        this.setFocusable(true);
        this.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        im = mMenuView.findViewById(NBResFinder.getId(context, "id", "mm_im_back"));
        lv = mMenuView.findViewById(NBResFinder.getId(context, "id", "mm_ListV"));
        wv = mMenuView.findViewById(NBResFinder.getId(context, "id", "mm_WebV"));
        //关闭PPW
        im.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PassportLeftPopup.this.dismiss();
            }
        });
        //点击外部收起 PPW
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Touch y is relative to mMenuView, so any release above the top of the nbmm view
                // counts as a tap on the empty area.
                int my = mMenuView.findViewById(NBResFinder.getId(context, "id", "nbmm")).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < my) {
                        PassportLeftPopup.this.dismiss();
                        setWindowAlpha(false);
                    }
                }
                // Every touch that reaches this view is consumed, including those that do not
                // dismiss.
                return true;
            }
        });
        //初始化 ListView 数据
        listviewInit();
        //初始化 wV 数据
        webInit(NB.getInstance().getListViewDefaultI());
        // 连续点击显示调试信息
        mMenuView.findViewById(NBResFinder.getId(activity, "id", "nb_tv_hidden"))
                .setOnClickListener(hiddenClick());
    }

    // 隐藏 PPW 回调  ---  点击空白处 关闭PPW
    @Override
    public void dismiss() {
        super.dismiss();
        // Runs for every dismissal path: back key, outside tap, the back image or an explicit
        // call.
        if (listener != null)
            listener.onHide();
        Log.d("NB", "##### 侧滑隐藏 pop");
    }

    // 显示 PPW 回调
    @Override
    public void showAtLocation(View parent, int gravity,
                               int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        if (listener != null) {
            listener.onShow();
        }
        Log.d("NB", "##### 侧滑显示 pop");
    }

    // 初始化 ListView
    private void listviewInit() {
        //自定义ListView 适配器 --- 七鱼图标显示红点数量
        adapter = new PassportLeftPopupListAdapter(context, listData);
        lv.setAdapter(adapter);
        // The row highlight comes from a color resource looked up by name.
        lv.setSelector(NBResFinder.getId(context, "color", "nb_mm_listview_item"));

        //设置 Lv 默认 点击位数 为默认位
        NB.getInstance().setLeftPopupClickI(NB.getInstance().getListViewDefaultI());
        // 设置ListView 点击监听器
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 隐藏红点
                hideRed(position);
                // Stored before branching, so it also records taps on the kefu row.
                NB.getInstance().setLeftPopupClickI(position);
                // The kefu row opens PassportQiYu instead of a page only when a kefu appkey is
                // set; with an empty appkey that row loads its URL like any other.
                if (!NB.getInstance().getKefuAppkey().equals("") && NB.getInstance().getKefuI() == position) {
                    PassportQiYu.getInstance().QiYuOnClick();
                } else {
                    loadNewUrl(position);
                }
            }
        });

    }

    //隐藏第 position 位 的红点
    private void hideRed(int position) {
        // An out-of-range position or a null list throws inside the try and leaves the rows
        // unchanged; notifyDataSetChanged redraws the rows with the new flag.
        try {
            listData.get(position).setShowRedPoint(false);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    // 显示第 position 位 的红点
    public void showRed(int position) {
        // Counterpart of hideRed, with the same handling of bad positions.
        try {
            listData.get(position).setShowRedPoint(true);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    // 显示七鱼位红点
    public void showKefuRed() {
        try {
            showRed(NB.getInstance().getKefuI());
        } catch (Exception e) {
        }
    }

    // 隐藏七鱼位红点
    public void hideKefuRed() {
        try {
            hideRed(NB.getInstance().getKefuI());
        } catch (Exception e) {
        }
    }

    /**
     * Called once from init; the settings stay on wv for every later loadNewUrl call.
     */
    private void webInit(int index) {
        // 设置webView缩放 完全展开带有自适应
        WebSettings webSetting = wv.getSettings();
        // Wide viewport plus overview mode zoom the page out to fit the panel width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, an HTTPS page may load some HTTP content in compatibility mode.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        //设置本项目支持JavaScript
        wv.getSettings().setJavaScriptEnabled(true);

        wv.setBackgroundColor(Color.TRANSPARENT); // 设置背景色
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 手机绑定通知 url:belsano_g6x2hmsw_succ?uid=xx&mobile=xx
                if (url.contains("belsano_g6x2hmsw_succ")) {
                    Uri parse = Uri.parse(url);
                    String eventUid = parse.getQueryParameter("uid");
                    String eventMobile = parse.getQueryParameter("mobile");

                    //只在当前 uid 是游客的情况下才作处理
                    String userUid = Passport.getInstance().getGuestUid();
                    // getGuestUid() is the receiver, so a missing uid query parameter (null)
                    // compares false and the event is dropped.
                    if (userUid.equals(eventUid)) {
                        Passport.getInstance().phoneBindFinish(eventUid, eventMobile, false, false);
                    }
                }
                // 实名结束通知 url:belsano_u0ippw2q_succ?uid=xx
                if (url.contains("belsano_u0ippw2q_succ")) {
                    Uri parse = Uri.parse(url);
                    String eventUid = parse.getQueryParameter("uid");

                    // 实名结束不校验是否为当前账号
                    Passport.getInstance().guestAuthenticationFinish(eventUid);
                }
                // 实名显示通知 url:belsano_ym58f8jg_succ?uid=xx&force=1
                if (url.contains("belsano_ym58f8jg_succ")) {
                    Uri parse = Uri.parse(url);
                    String eventUid = parse.getQueryParameter("uid");
                    String eventForce = parse.getQueryParameter("force");

                    // 弹出实名框
                    eventForce = (eventForce == null || eventForce.equals("")) ? "0" : eventForce;
                    boolean isForce = eventForce.equals("1");
                    // Unlike phone binding, a uid mismatch still shows the prompt; the match is
                    // passed on as isCurrentUser.
                    boolean isCurrentUser = Passport.getInstance().getGuestUid().equals(eventUid);
                    Passport.getInstance().showGuestAuthentication(isForce, isCurrentUser, eventUid, "");
                }
                // The base WebViewClient returns false, so the WebView still loads every URL,
                // marker URLs included.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        loadNewUrl(index);
    }

    /**
     * 浏览新的url
     */
    private void loadNewUrl(int index) {
        if (mUrl != null && wv != null) {
            wv.loadUrl(mUrl[index]);
        }
    }

    // 设置背景变暗回调
    public void setWindowAlpha(boolean open) {
        //这个版本小于11的就不支持变暗了
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        final Window window = activity.getWindow();
        final WindowManager.LayoutParams params = window.getAttributes();
        // The flag is set on each call; the visible fade comes from animating the window's alpha
        // below.
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ValueAnimator va;
        if (open) {//设置打开动画
            // Opening goes from 1.0 to 0.5, closing from 0.5 back to 1.0, both over 400 ms.
            va = ValueAnimator.ofFloat(1.0f, 0.5f);
        } else {
            va = ValueAnimator.ofFloat(0.5f, 1.0f);
        }
        va.setDuration(400);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the same captured params object back, so the window redraws at
                // the new alpha.
                float alpha = (float) animation.getAnimatedValue();
                params.alpha = alpha;
                window.setAttributes(params);
            }
        });
        va.start();
        // Only opening notifies; closing relies on dismiss() for onHide. A caller that uses both
        // showAtLocation and setWindowAlpha(true) receives onShow twice.
        if (open && listener != null) {
            listener.onShow();
        }
    }

    /**
     * Caller hooks: onHide comes from dismiss(), onShow from showAtLocation and from
     * setWindowAlpha(true).
     */
    public interface PassportLeftPopupListener {
        void onHide();

        void onShow();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; at density 2.75, 320 dp gives
     * 880.5 and then 880.
     */
    private int dpToPx(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    // 连续点击显示调试信息
    private final int COUNTS = 5;// 点击次数
    private final long DURATION = 4 * 1000;// 规定有效时间
    /**
     * Sliding window of the uptimes of the last COUNTS taps, oldest at index 0.
     */
    private long[] mHits = new long[COUNTS];// 初始全部为0

    /**
     * Each tap shifts the window left and appends the current uptime; the dialog opens once the
     * oldest of the last five taps is within DURATION of now.
     */
    private View.OnClickListener hiddenClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or showing the dialog is swallowed, so a failing
                // getter just means no dialog.
                try {
                    //src为数组源，dst为目的数组，将mHits数组中的元素，从第二个位置起（srcPos=1)拷贝到dst数组中
                    System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
                    //uptimeMillis()为自开机后到现在的毫秒数，mHits数组中最后一个元素置为当前所拷贝的开机毫秒数
                    mHits[mHits.length - 1] = SystemClock.uptimeMillis();
                    // Example: taps at 10000, 10800, 11600, 12400 and 13200 ms leave 10000 at
                    // index 0, which is at least 13200 - 4000 = 9200, so the dialog opens.
                    if (mHits[0] >= (SystemClock.uptimeMillis() - DURATION)) {
                        // Resetting to zeros means the next dialog needs five fresh taps.
                        mHits = new long[COUNTS];//重新初始化数组
                        // Collects identifiers and configuration values as name:value lines; the
                        // same text is shown, copied or shared by the buttons.
                        final String url = "udid:" + NBUtils.getSPUuid(activity) + "\n"
                                + "uid:" + NB.getInstance().getPFUid() + "\n"
                                + "cp_uid:" + NB.getInstance().getCPUid() + "\n"
                                + "oaid:" + NBMsa.getOAID(activity) + "\n"
                                + "imei1:" + NBUtils.getImei1(activity) + "\n"
                                + "imei2:" + NBUtils.getImei2(activity) + "\n"
                                + "meid:" + NBUtils.getMeid(activity) + "\n"
                                + "game_id:" + ConstNB.GAME_ID + "\n"
                                + "game_ver:" + NBUtils.getVersion(activity) + "\n"
                                + "game_code:" + NBUtils.getVersionCode(activity) + "\n"
                                + "chid:" + NBUtils.getCHID(activity) + "\n"
                                + "bundle_id:" + NBUtils.getBundleID(activity) + "\n"
                                + "TOUTIAO_APPID:" + ConstSDK.TOUTIAO_APPID + "\n"
                                + "GDT_ID:" + ConstSDK.GDT_ID + "\n"
                                + "GDT_KEY:" + ConstSDK.GDT_KEY + "\n"
                                + "KS_ID:" + ConstSDK.KS_ID + "\n"
                                + "KS_APP_NAME:" + ConstSDK.KS_APP_NAME + "\n"
                                + "IS_TT_REAL_AMOUNT:" + ConstSDK.IS_TT_REAL_AMOUNT + "\n"
                                + "IS_GDT_REAL_AMOUNT:" + ConstSDK.IS_GDT_REAL_AMOUNT + "\n"
                                + "IS_KS_REAL_AMOUNT:" + ConstSDK.IS_KS_REAL_AMOUNT + "\n"
                                + "NB_KEFU_QQ:" + ConstSDK.NB_KEFU_QQ + "\n"
                                + "API_HOST:" + ConstNB.API_HOST + "\n"
                                + "EVENT_HOST:" + ConstNB.EVENT_HOST + "\n"
                                + "SDK_HOST:" + PassportConst.SDK_HOST + "\n";

                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage(url);
                        builder.setPositiveButton("复制", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 将文本内容放到系统剪贴板里。
                                    cmb.setPrimaryClip(ClipData.newPlainText("simple text", url));
                                    Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                                } catch (Exception e) {
                                }
                            }
                        });
                        builder.setNeutralButton("发送", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                try {
                                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, url);
                                    // A chooser with an empty title lets the user pick any app
                                    // that takes plain text.
                                    context.startActivity(Intent.createChooser(sendIntent, ""));
                                } catch (Exception e) {
                                }
                            }
                        });
                        // No action is needed: AlertDialog buttons dismiss the dialog after their
                        // listener runs.
                        builder.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {

                            }
                        });
                        builder.show();
                    }
                } catch (Exception e) {
                }
            }
        };
    }
}
