/*
 * Shows a dialog with an image of the account name, the password and a support number, and saves
 * that image to the gallery. onCreate decodes a drawable and draws the three strings onto it one
 * after another, each call working on the bitmap the previous one returned, then displays the
 * result. The save button saves at once when write-storage permission is already held. Otherwise
 * it shows a PassportDialog prompt and, on confirmation, requests the permission through
 * XXPermissions, saving only when every requested permission is granted. sContext is static, so it
 * holds the Activity of the most recent three-argument instance; the one-argument constructor sets
 * neither it nor the account strings.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.belsano.helper.NBImageUtil;
import com.belsano.helper.NBResFinder;
import com.belsano.helper.NBUtils;

import java.util.List;

public class PassportSaveAccountImage extends Dialog {
	private static final String TAG = "SaveAccountImageDialog";
	private static Activity sContext;
	/**
	 * 取消按钮
	 */
	ImageView btCancel;

	/**
	 * 保存按钮（无存储权限时先申请权限）
	 */
	ImageView btSave;

	/**
	 * 需要保存的图片
	 */
	ImageView saveImage;

	/**
	 * 需要保存的文字图片
	 */
	Bitmap textBitmap = null;

	// 账号和密码
	private String userName;
	private String passWord;

	public PassportSaveAccountImage(Context context) {
		super(context);
	}

	public PassportSaveAccountImage(Context context, String username,
			String password) {
		super(context);
		sContext = (Activity) context;
		this.userName = username;
		this.passWord = password;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(NBResFinder.getId(sContext, "layout",
				"save_account_image"));

		saveImage = findViewById(NBResFinder.getId(sContext, "id",
				"save_user_pwd_image"));

		// Any failure here leaves textBitmap null, so a later save fails and says so.
		try {
			Bitmap btMap = BitmapFactory.decodeResource(sContext.getResources(),
					NBResFinder.getId(sContext, "drawable", "nb_save_user_pwd"));

			String kefuQQ = String.valueOf(ConstSDK.NB_KEFU_QQ);

			// All three texts use size 12, red and the x argument 140, and only the last argument
			// differs (135, 80, 25).
			textBitmap = NBImageUtil.drawTextToLeftBottom(sContext, btMap, userName,
					12, Color.RED, 140, 135);
			textBitmap = NBImageUtil.drawTextToLeftBottom(sContext, textBitmap,
					passWord, 12, Color.RED, 140, 80);
			textBitmap = NBImageUtil.drawTextToLeftBottom(sContext, textBitmap,
					kefuQQ, 12, Color.RED, 140, 25);
			saveImage.setImageBitmap(textBitmap);

			// The password is masked in the log, while the name and the support number are written
			// in full.
			NBUtils.log(TAG, "保存截图时 userName：" + userName + "\n passWord:******"
					+ "\n KEFU_QQ:" + kefuQQ);

		} catch (Exception e) {
		}

		btCancel = findViewById(NBResFinder.getId(sContext, "id",
				"save_cancel_bt"));
		btSave = findViewById(NBResFinder.getId(sContext, "id",
				"save_ok_bt"));

		btCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Closes without saving anything.
				dismiss();
			}

		});
		btSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 声明自定义dialog 类
				final PassportDialog dialog = new PassportDialog(sContext, "提示",
						"保存账户截图，需要您授予存储权限，否则无法保存，请您点击确认进行授权", "好的", "取消", false);

				// 判断是否授权 存储权限
				if (XXPermissions.hasPermission(sContext,
						"android.permission.WRITE_EXTERNAL_STORAGE")) {
					// 如果存在直接进行保存
					boolean saved = NBImageUtil.saveImageToGallery(sContext, textBitmap);
					// The boolean from saveImageToGallery picks between the success toast and the
					// failure toast.
					Toast.makeText(sContext, saved ? "已保存账号密码截图" : "保存失败，无法保存账户截图", Toast.LENGTH_SHORT)
					.show();
					dismiss();// 保存完毕后 ，关闭截图框
					dialog.dismiss();// 关闭dialog框

				} else {
					// 如果不存在就弹出dialog框，告知用户需要获得权限才能保存
					dialog.show();
					dialog.setListener(new PassportDialog.Listener() {
						public void yesCallback() {
							// The prompt is closed before the system permission request starts.
							dialog.dismiss();
							XXPermissions
							.with(sContext)
							.constantRequest()
							// 可设置被拒绝后继续申请，直到用户授权或者永久拒绝
							 .permission(
							 "android.permission.WRITE_EXTERNAL_STORAGE")
							.request(new OnPermission() {

								@Override
								public void noPermission(
										List<String> denied,
										boolean never) {
									// Any denial also closes the image dialog; never chooses the
									// permanent-denial wording over the plain failure wording.
									dismiss();// 关闭截图框
									if (never) {
										Toast.makeText(
												sContext,
												"权限被永久拒绝，无法保存账户截图",
												Toast.LENGTH_SHORT)
												.show();
									} else {
										Toast.makeText(
												sContext,
												"获取权限失败，无法保存账户截图",
												Toast.LENGTH_SHORT)
												.show();
									}
								}

								@Override
								public void hasPermission(
										List<String> granted,
										boolean isAll) {
									// When not every permission is granted, nothing is saved and
									// the image dialog stays open.
									if (isAll) {
										// 获得权限后直接进行保存
										boolean saved = NBImageUtil.saveImageToGallery(
												sContext, textBitmap);
										Toast.makeText(
												sContext,
												saved ? "已保存账号密码截图" : "保存失败，无法保存账户截图",
												Toast.LENGTH_SHORT)
												.show();
										dismiss();// 保存完毕后 ，关闭截图框
									}
								}
							});
						}

						// Declining closes only the prompt and leaves the image dialog open, so
						// save can be tapped again.
						public void noCallback() {
							Toast.makeText(sContext, "获取权限失败，无法保存账户截图",
									Toast.LENGTH_SHORT).show();
							dialog.dismiss();
						}
					});
				}

			}

		});

	}
}
