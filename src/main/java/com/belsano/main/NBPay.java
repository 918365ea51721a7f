/*
 * Shows a full-screen checkout dialog for one order. start() turns the server's "pay" array into a
 * list of supported methods, shows the goods name and amount, and waits for the user to pick a
 * method and submit. "alipay" and "weixin" are handed to NBPayAli and NBPayWx with an inner
 * callback that switches this dialog to a success or failure page. Any other supported method
 * closes the dialog and returns 302 to the caller. mPayMethods is shared by the list click
 * handler, PayAdapter and the submit handler, and its "checked" flags decide which method is used.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NB支付
 *
 */
class NBPay {


	private final String TAG = "NBPay";

	private Activity sContext; // 调用该SDK的Activity

	/**
	 * Created on the first start() and reused afterwards; later calls and both result pages only
	 * swap its content view.
	 */
	private Dialog mPayDialog;
	private NBResult mBelsaNoResult; // 结果回调
	private NBPayInfo mPayInfo; // 支付信息
	private JSONObject mSdkPayInfo; // 平台服务器返回的支付参数

	protected NBPay(Activity context, NBPayInfo payinfo, JSONObject sdkPayInfo, NBResult result) {
		sContext = context;
		mPayInfo = payinfo;
		mSdkPayInfo = sdkPayInfo;
		mBelsaNoResult = result;
	}


	/**
	 * 支持的所有支付类型名
	 */
	private Set<String> mSupportAllPayMethodNames = new HashSet<String>(Arrays.asList("pf", "alipay",  "weixin"));


	/**
	 * 支持的支付方式列表
	 */
	private List<Map<String, Object>> mPayMethods = new ArrayList<Map<String, Object>>();


	/**
	 * 开始支付
	 */
	protected void start() {

		NBUtils.log(TAG, "NBPay开始");

		JSONArray allPays = this.mSdkPayInfo.optJSONArray("pay");
		// Cleared so a second start(), such as from the failure page's switch button, rebuilds the
		// list instead of appending duplicates.
		this.mPayMethods.clear();

		// 解析各个支付
		for (int i = 0; i < allPays.length(); i++) {

			// A non-object entry makes payJson null and the optString call throws; the catch logs
			// the index and skips only that entry.
			try {

				JSONObject payJson = allPays.optJSONObject(i);
				String methodName = payJson.optString("method");

				// Names outside mSupportAllPayMethodNames are dropped silently, so the list holds
				// only pf, alipay or weixin entries, in server order.
				if (this.mSupportAllPayMethodNames.contains(methodName)) {

					Map<String, Object> item = new HashMap<String, Object>();
					item.put("method", methodName);
					item.put("name", payJson.optString("name"));
					item.put("intro", payJson.optString("intro"));
					// The icon id is looked up by name, e.g. method "alipay" uses drawable
					// pay_icon_alipay.
					item.put("img", NBResFinder.getId(sContext, "drawable", "pay_icon_" + methodName));
					// Only the first accepted entry starts checked, since the list is empty only
					// at that moment; skipped earlier entries don't count.
					item.put("checked", this.mPayMethods.size() == 0); // 默认选中第一种支付
					this.mPayMethods.add(item);
				}

			} catch (Exception e) {
				NBUtils.log(TAG, "支付配置错误，忽略此支付项:" + i);
				e.printStackTrace();
			}

		}

		View nbpayView = LayoutInflater.from(sContext).inflate(NBResFinder.getId(sContext, "layout", "nbpay"), null);

		// 顶部商品信息
		TextView goodsName = nbpayView.findViewById(NBResFinder.getId(sContext, "id", "nbpay_goods_name"));
		goodsName.setText(this.mPayInfo.getGoodsName());
		TextView amount = nbpayView.findViewById(NBResFinder.getId(sContext, "id", "nbpay_amount"));
		// The amount is read as an integer and divided by 100.0, e.g. 1999 is shown as "19.99元"; a
		// missing key gives "0.00元".
		amount.setText(String.format("%.2f元", this.mSdkPayInfo.optInt("sdk_order_amount") / 100.0));

		// 填充支付方式
		ListView payMethods = nbpayView.findViewById(NBResFinder.getId(sContext, "id", "pay_method"));
		// The adapter reads mPayMethods directly, so flag changes show only after
		// notifyDataSetChanged.
		final PayAdapter adapter = new PayAdapter(sContext);
		payMethods.setAdapter(adapter);
		payMethods.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		payMethods.setDivider(new ColorDrawable(Color.GRAY));
		payMethods.setDividerHeight(1);
		// 计算ListView需要显示的高度
		int height = 0;
		// Calling getView for every row measures it and also sets the adapter's currChecked, which
		// the setItemChecked call below relies on.
		for (int i = 0; i < adapter.getCount(); i++) {
			View listItem = adapter.getView(i, null, payMethods);
			listItem.measure(0, 0);
			height += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams layoutParams = payMethods.getLayoutParams();
		// The height is the row heights plus one divider between each pair, e.g. three 120px rows
		// with 1px dividers give 362px, so every row is laid out at once.
		layoutParams.height = height + payMethods.getDividerHeight() * (adapter.getCount() - 1);
		payMethods.setLayoutParams(layoutParams);
		// 锁定默认选中的支付方式
		payMethods.setItemChecked(adapter.getCurrChecked(), true);
		payMethods.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clears every flag and then sets the tapped one, keeping exactly one checked;
				// notifyDataSetChanged makes getView rebind the rows and update currChecked.
				for (int i = 0; i < NBPay.this.mPayMethods.size(); i++) {
					NBPay.this.mPayMethods.get(i).put("checked", false);
				}
				NBPay.this.mPayMethods.get(position).put("checked", true);
				adapter.notifyDataSetChanged();
			}
		});

		// 关闭
		nbpayView.findViewById(NBResFinder.getId(sContext, "id", "nbpay_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first fires the dismiss listener that clears the paying flag on NB;
				// 306 is then sent with the order id, amount and goods id from the server data.
				NBPay.this.mPayDialog.dismiss();

				Map<String,String> extra = new HashMap<String,String>();
				extra.put("sdkOrderId", NBPay.this.mSdkPayInfo.optString("sdk_order_id"));
				extra.put("sdkOrderAmount", NBPay.this.mSdkPayInfo.optString("sdk_order_amount"));
				extra.put("sdkGoodsId", NBPay.this.mSdkPayInfo.optString("pf_goods_id"));
				NBPay.this.mBelsaNoResult.onResult(306, extra);
			}
		});

		// 点击支付
		final NBResult nbpayResult = new NBResult() {

			// 支付结果
			@Override
			public void onResult(int code, Map<String, String> result) {
				// 304 switches to the success page; 306 means the payment sub-dialog was closed,
				// so nothing changes and this checkout stays open; any other code shows the
				// failure page.
				switch (code) {
					case 304:
						NBPay.this.showNBPaySuccess(result);
						break;
					case 306:
						break;
					default:
						NBPay.this.showNBPayFailed(result);
						break;
				}
			}
		};
		nbpayView.findViewById(NBResFinder.getId(sContext, "id", "nbpay_submit")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The chosen method comes from currChecked, which was last set while binding the
				// row whose flag is true.
				String method = (String) NBPay.this.mPayMethods.get(adapter.getCurrChecked()).get("method");
				NBUtils.log(TAG, "NBPay:选择支付方式：" + method);

				// alipay and weixin open their own dialogs over this one and report back through
				// nbpayResult, not straight to the caller.
				if (method.equals("alipay")) { // 支付宝
					new NBPayAli(sContext).start(NBPay.this.mPayInfo, NBPay.this.mSdkPayInfo, nbpayResult);
				}
				else if (method.equals("weixin")) { // 微信
					new NBPayWx(sContext).start(NBPay.this.mPayInfo, NBPay.this.mSdkPayInfo, nbpayResult);
				}
				else {
					// 其余支付方式交由调用方处理
					NBPay.this.mPayDialog.dismiss();
					Map<String,String> extra = new HashMap<String,String>();
					extra.put("sdkOrderId", NBPay.this.mSdkPayInfo.optString("sdk_order_id"));
					extra.put("sdkOrderAmount", NBPay.this.mSdkPayInfo.optString("sdk_order_amount"));
					extra.put("sdkGoodsId", NBPay.this.mSdkPayInfo.optString("pf_goods_id"));
					NBPay.this.mBelsaNoResult.onResult(302, extra);
				}
			}
		});

		// Only the first call builds, sizes and shows the dialog and registers the dismiss
		// listener; later calls only replace its content.
		if (this.mPayDialog == null) {

			DisplayMetrics metrics = new DisplayMetrics();
			sContext.getWindowManager().getDefaultDisplay().getMetrics(metrics);

			this.mPayDialog = new Dialog(sContext, NBResFinder.getId(sContext, "style", "FullScreen"));
			this.mPayDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.mPayDialog.setContentView(nbpayView);
			this.mPayDialog.getWindow().setLayout(metrics.widthPixels, metrics.heightPixels);

			this.mPayDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// Any dismissal, whether by close, by the result pages or after handing off,
					// clears the paying flag on NB.
					NB.getInstance().setPaying(false);
				}
			});

			this.mPayDialog.show();

		} else {
			this.mPayDialog.setContentView(nbpayView);
		}

		ScrollView scrollView = nbpayView.findViewById(NBResFinder.getId(sContext, "id", "nbpay_scrollview"));
		scrollView.smoothScrollTo(0, 20);
	}


	/**
	 * 显示支付成功结果
	 * @param extra 额外数据
	 */
	private void showNBPaySuccess(Map<String,String> extra) {
		// Both the close icon and the return button only dismiss; the caller learns of success
		// from the 304 sent at the end, right after this page is set, not on dismissal.
		View view = LayoutInflater.from(sContext).inflate(NBResFinder.getId(sContext, "layout", "nbpay_finish"), null);

		view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBPay.this.mPayDialog.dismiss();
			}
		});

		TextView title = view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_title"));
		title.setText("充值成功");
		title.setTextColor(Color.GREEN);

		((TextView) view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_intro"))).setText("如超过5分钟仍未到帐，请尝试重新登录游戏");

		Button submitBtn = view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_btn"));
		submitBtn.setText("返回游戏");
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NBPay.this.mPayDialog.dismiss();
			}
		});

		this.mPayDialog.setContentView(view);

		Map<String,String> extra1 = new HashMap<String,String>();
		extra1.put("sdkOrderId", this.mSdkPayInfo.optString("sdk_order_id"));
		extra1.put("sdkOrderAmount", this.mSdkPayInfo.optString("sdk_order_amount"));
		extra1.put("sdkGoodsId", this.mSdkPayInfo.optString("pf_goods_id"));
		this.mBelsaNoResult.onResult(304, extra1);
	}


	/**
	 * 显示支付失败结果
	 * @param extra 额外数据
	 */
	private void showNBPayFailed(final Map<String,String> extra) {
		// Unlike the success page, nothing is reported until the close icon is tapped, which sends
		// 305; the button instead re-runs start() so another method can be picked in the same
		// dialog.
		View view = LayoutInflater.from(sContext).inflate(NBResFinder.getId(sContext, "layout", "nbpay_finish"), null);

		view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				NBPay.this.mPayDialog.dismiss();

				Map<String,String> extra = new HashMap<String,String>();
				extra.put("sdkOrderId", NBPay.this.mSdkPayInfo.optString("sdk_order_id"));
				extra.put("sdkOrderAmount", NBPay.this.mSdkPayInfo.optString("sdk_order_amount"));
				extra.put("sdkGoodsId", NBPay.this.mSdkPayInfo.optString("pf_goods_id"));
				NBPay.this.mBelsaNoResult.onResult(305, extra);
			}
		});

		((ImageView) view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_icon"))).setImageResource(NBResFinder.getId(sContext, "drawable", "icon_no"));

		TextView title = view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_title"));
		title.setText("充值失败");
		title.setTextColor(Color.RED);

		((TextView) view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_intro"))).setText("如支付平台已扣费，请勿重复发起支付");
		((TextView) view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_extra"))).setText("仍有问题，请联系客服");

		Button submitBtn = view.findViewById(NBResFinder.getId(sContext, "id", "nbpay_finish_btn"));
		submitBtn.setText("切换支付方式");
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// start() rebuilds mPayMethods and the whole checkout view, so the first method is
				// checked again.
				NBPay.this.start();
			}
		});

		this.mPayDialog.setContentView(view);
	}


	/**
	 * Caches a row's subviews in its tag so recycled rows skip the findViewById lookups.
	 */
	private final class ViewHolder {
		public ImageView img;
		public TextView name;
		public TextView intro;
		public RadioButton radioBtn;
	}


	private class PayAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Set only inside getView when a checked row is bound; it stays 0 until then.
		 */
		private int currChecked;

		public PayAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}


		@Override
		public int getCount() {
			return mPayMethods.size();
		}


		@Override
		public Object getItem(int position) {
			return mPayMethods.get(position);
		}


		@Override
		public long getItemId(int position) {
			return position;
		}


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {

				holder = new ViewHolder();
				View v = mInflater.inflate(NBResFinder.getId(sContext, "layout", "pay_method"), null);

				holder.img = v.findViewById(NBResFinder.getId(sContext, "id", "pay_method_img"));

				holder.name = v.findViewById(NBResFinder.getId(sContext, "id", "pay_method_name"));
				holder.intro = v.findViewById(NBResFinder.getId(sContext, "id", "pay_method_intro"));
				holder.radioBtn = v.findViewById(NBResFinder.getId(sContext, "id", "pay_method_radio"));
				holder.name.setTextColor(Color.BLACK);
				v.setTag(holder);
				convertView = v;

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Flags are stored as Boolean objects in the map; the radio button mirrors the flag,
			// and a checked row updates currChecked.
			Boolean checked = (Boolean) mPayMethods.get(position).get("checked");
			if (checked) {
				this.currChecked = position;
			}

			holder.img.setImageResource((Integer) mPayMethods.get(position).get("img"));
			holder.name.setText((String) mPayMethods.get(position).get("name"));
			holder.intro.setText((String) mPayMethods.get(position).get("intro"));
			holder.radioBtn.setChecked(checked);

			return convertView;
		}


		/**
		 * 获取当前选中状态的支付方式
		 */
		public int getCurrChecked() {
			return this.currChecked;
		}


	}


}
