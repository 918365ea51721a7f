/*
 * Drives an account sign-in flow built from dialogs, with local account storage and a timed guest
 * trial. sdkInit must run first: it stores the activity and result callback, opens the four
 * SecurePreferences stores, and merges the device's server-side accounts into the saved user list.
 * login then picks a dialog from the agreement setting, first start, the saved login type and the
 * guest flag. Most show methods dismiss sCurrDialog and replace it, so one flow dialog is up at a
 * time. loginSuccess and guestLoginSuccess report code 200 to the callback and clear the
 * in-progress flag; guest success also starts a countdown that saves the guest's used time and
 * raises authentication prompts at set thresholds.
 */
package com.belsano.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.belsano.helper.NBHTTPResult;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBUtils;
import com.securepreferences.SecurePreferences;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state is held in static fields, so the single instance and any other caller share the same
 * activity, dialog, callback and stores.
 */
public class Passport {

	private static Passport sInstance;

	/**
	 * Host activity from sdkInit; every dialog and plain SharedPreferences lookup uses it, so
	 * nothing here works before sdkInit.
	 */
	private static Activity sContext;

	/**
	 * The dialog now on screen; each show method dismisses it before assigning its replacement.
	 */
	private static Dialog sCurrDialog;

	private static NBResult sNBResult;

	/**
	 * Holds the last username and the JSON array of saved usernames.
	 */
	private static SecurePreferences sPref;

	/**
	 * Maps each username directly to its saved password; an empty string means none saved.
	 */
	private static SecurePreferences sPwdPref;

	/**
	 * Login tokens, keyed by a fixed prefix plus the username.
	 */
	private static SecurePreferences sLoginToken;

	/**
	 * Guest account details, the guest-time thresholds and flags, the used guest time and the last
	 * login type.
	 */
	private static SecurePreferences sGuestPref;

	/**
	 * Boxed and only set in sdkInit, so calling login before sdkInit fails when it is unboxed; the
	 * success methods reset it to false.
	 */
	private static Boolean sIsLogining;

	private static final String TAG = "Passport";

	private boolean isAgreeAgreement; //是否曾同意过协议
	
	/**
	 * At most one guest countdown; null means none has been created since startup or the last
	 * logout.
	 */
	private CountDownTimer guestCDTimer = null;
	
	/**
	 * Values stored under NB_LOGIN_TYPE; loginIng compares against these exact strings.
	 */
	private String normalLogin = "normallogin";
	
	private String guestLogin = "guestLogin";
	
	private Passport() {
	}

	/**
	 * Lazily creates the single instance on first call.
	 */
	public static synchronized Passport getInstance() {
		if (sInstance == null) {
			synchronized (Passport.class) {
				if (sInstance == null) {
					sInstance = new Passport();
				}
			}
		}
		return sInstance;
	}

	/**
	 * Must be called before any other method, since it sets up every static field the rest of the
	 * class reads.
	 */
	public void sdkInit(Activity activity, NBResult nbResult) {
		NBUtils.log(TAG, "sdkInit");
		sContext = activity;
		sNBResult = nbResult;
		sCurrDialog = new Dialog(sContext);
		sIsLogining = false;
		sPref = new SecurePreferences(sContext, "newnbsdk.passport.xml");
		sPwdPref = new SecurePreferences(sContext, "newnbsdk.passport.pwd.xml");
		sLoginToken = new SecurePreferences(sContext, "newnbsdk.passport.token.xml");
       sGuestPref = new SecurePreferences(sContext, "newnbsdk.passport.guest.xml");
		HashMap<String, String> params = new HashMap<String, String>();
		NBHTTP.getInstance().post(PassportConst.SDK_HOST + "/passport/user/udid-users",
				NBHTTP.getCommonReqParams(params), new NBHTTPResult() {
					public void onSuccess(final JSONObject json) {
						JSONArray data = json.optJSONArray("data");
						if (data == null) {
							data = new JSONArray();
						}
						// Walks the server list backwards because addUser puts each name at the
						// front: for data [x, y], y is added first, then x, leaving [x, y, ...] in
						// server order.
						for (int i = data.length() - 1; i >= 0; i--) {
							JSONObject datai = data.optJSONObject(i);
							String username = datai.optString("username");
							String fp = datai.optString("fp", "");
							NBUtils.log(TAG, "udid_users:" + username);
							// Only accounts with no saved password are added, with an empty-check
							// on the stored value; savelast is false so the last-used account is
							// unchanged.
							if (Passport.this.getPwd(username).equals("")) {
								NBUtils.log(TAG, "new save:" + username);
								Passport.this.addUser(username, fp, false);
							}
						}
						// The callback hears 100 after the merge, or 101 from onFailed; either way
						// init continues with no user list change on failure.
						sNBResult.onResult(100, NBResult.DEFAULT_RESULT);
					}

					public void onFailed(final JSONObject json) {
						NBUtils.log(TAG, "获取udid users请求失败:" + json);
						sNBResult.onResult(101, NBResult.DEFAULT_RESULT);
					}

				});
	}

	/**
	 * Guards against a second login while one is running; the flag stays true until a success
	 * method clears it.
	 */
	protected void login() {
		if (sIsLogining) {
			NBUtils.log(TAG, "正在登录中，请勿重复执行登录");
			return;
		}
		sIsLogining = true;
		// With the agreement setting on and no stored consent, the agreement dialog is shown
		// instead of a login dialog.
		if (NB.getInstance().isShowAgreement()) {
			if (isAgreeAgreement()) {
				loginIng();
			} else {
				showAgreementView();
			}
		} else {
			loginIng();
		}
	}
	
	/**
	 * Chooses the first dialog: on first start the guest or normal view per login mode; otherwise
	 * by the saved login type, falling back to the mode check when no type was saved.
	 */
	protected void loginIng() {
		if(NBUtils.isFirstStart(sContext)){
			if(NB.getInstance().isLoginModeGuest()){
				showGuestLoginView();
				setIsGuest(true);
			}else{
				showLoginView();
			}
		}else{
			if(getLastLoginType().equals(guestLogin)){
				// isGuest defaults to true when never written, so a saved guest login type with no
				// stored flag reopens the guest view.
				if(isGuest()){
					showGuestLoginView();
					return;
				}
				String username = lastUser();
				if(!username.equals("")){
					String password = getPwd(username);
					// Auto-login uses the saved password, or the saved token when no password
					// exists for that name.
					if(password.equals("")){
						password = getToken(username);
					}
					showAutoLoginView(username,password);
				}else{
					showLoginView();
				}
			}else if(getLastLoginType().equals(normalLogin)){
				String username = lastUser();
				if(!username.equals("")){
					String password = getPwd(username);
					if(password.equals("")){
						password = getToken(username);
					}
					showAutoLoginView(username,password);
				}else{
					showLoginView();
				}
			}else{
				if(NB.getInstance().isLoginModeGuest()){
					showGuestLoginView();
					setIsGuest(true);
				}else{
					showLoginView();
				}
			}
		}
	}

	/**
	 * The last username is kept while a guest uid is stored, so guest devices keep their last
	 * account; the guest timer is cancelled and dropped so the next guest login can create a new
	 * one.
	 */
	protected void logout() {
		if(getGuestUid().equals("")){
			clearLastUser();
		}
		if(guestCDTimer != null){
			guestCDTimer.cancel();
			guestCDTimer = null;
		}
	}

	/**
	 * Reports 301 for every call, whatever the arguments.
	 */
	protected void pay(String payType,String orderId,String strExtra) {
		Toast.makeText(sContext, "暂不支持此支付方式，请联系客服.", Toast.LENGTH_LONG).show();
		sNBResult.onResult(301, NBResult.DEFAULT_RESULT);
	}

	/**
	 * Same pattern as the other show methods: dismiss the current dialog, then replace sCurrDialog
	 * with the new one.
	 */
	protected void showAgreementView() {
		NBUtils.log(TAG, "PassportAgreement");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportAgreement(sContext);
		sCurrDialog.show();
	}
	
	protected void showLoginView() {
		NBUtils.log(TAG, "showLoginView");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportLogin(sContext);
		sCurrDialog.show();
	}
	
	protected void showPhoneLoginView(Boolean isReg) {
		NBUtils.log(TAG, "showPhoneLoginView");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportPhoneReg(sContext,isReg);
		sCurrDialog.show();
	}

	protected void showAutoLoginView(String username,String pwd) {
		NBUtils.log(TAG, "showAutoLoginView:" + username);
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportAutoLogin(sContext,username,pwd);
		sCurrDialog.show();
	}

	protected void showRegView() {
		NBUtils.log(TAG, "showRegView");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportReg(sContext);
		sCurrDialog.show();
	}

	protected void showGuestLoginView() {
		NBUtils.log(TAG, "showGuestLoginView");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportGuestLogin(sContext);
		sCurrDialog.show();
	}

	protected void showEditPwdView(Context context , int type,String username,String msg) {
		NBUtils.log(TAG, "showEditPwdView:" + type + "/" + username + "/" + msg);
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportEditPwd(sContext,type,username,msg);
		sCurrDialog.show();
	}
	
	protected void showChangePwdView(String username) {
		NBUtils.log(TAG, "showChangePwdView");
		if(sCurrDialog.isShowing()){
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportChangePwd(sContext,username);
		sCurrDialog.show();
	}

	/**
	 * Shown without replacing sCurrDialog, so later show methods do not dismiss this dialog.
	 */
	protected void showSaveUserPwdView(String username,String pwd) {
		NBUtils.log(TAG, "showSaveUserPwdView");
		new PassportSaveAccountImage(sContext,username,pwd).show();
	}
	
	protected void showRetrieveAccountView() {
		NBUtils.log(TAG, "showRetrieveAccountView");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportRetrieveAccount(sContext);
		sCurrDialog.show();
	}

	protected void showRetrievePwdView() {
		NBUtils.log(TAG, "showRetrievePwdView");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportRetrievePwd(sContext);
		sCurrDialog.show();
	}
	
	protected void showRetrievePwdAView() {
		NBUtils.log(TAG, "showRetrievePwdAView");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportRetrievePwdA(sContext);
		sCurrDialog.show();
	}
	
	protected void showRetrievePwdBView(int type,String username,String credential) {
		NBUtils.log(TAG, "showRetrievePwdBView");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportRetrievePwdB(sContext,type,username,credential);
		sCurrDialog.show();
	}
	
	
	protected void showPhoneBindView(String uid, String token, Boolean isNew) {
		NBUtils.log(TAG, "showPhoneBindView");
		if(sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportPhoneBind(sContext,uid,token,isNew);
		sCurrDialog.show();
	}
	
	protected void showRetrievePwdBVerify(int type,String account) {
		NBUtils.log(TAG, "showRetrievePwdBVerify");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new PassportRetrievePwdBVerify(sContext,type,account);
		sCurrDialog.show();
	}
	
	/**
	 * The username and password are not used; the login dialog is simply reopened.
	 */
	protected void editPwdSuccess(String username,String pwd) {
		showLoginView();
	}
	
	/**
	 * Reports uid, token and isReg ("1" or "0") with code 200, marks the login type normal, and
	 * opens phone binding only when phone_status is "1".
	 */
	protected void loginSuccess(String uid,String token,Boolean reg,String phone_status) {
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("isReg",reg ? "1" : "0");
		sNBResult.onResult(200, params);
		
		sIsLogining = false;

		setLoginType(normalLogin);
		
		if(phone_status.equals("1")){
			showPhoneBindView(uid,token, false);
		}
	}
	
	/**
	 * Like loginSuccess, but phone binding opens with isNew true, and the saved login type and
	 * guest flag come from the branch below.
	 */
	protected void guestLoginSuccess(String uid,String token,Boolean reg,String phone_status,List<Long> guestTime,Boolean isGuest){
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		
		Map<String,String> params = new HashMap<String,String>();
		params.put("uid", uid);
		params.put("token", token);
		params.put("isReg",reg ? "1" : "0");
		sNBResult.onResult(200, params);
		
		sIsLogining = false;
		
		if(phone_status.equals("1")){
			showPhoneBindView(uid,token, true);
		}
		
		// When the server no longer reports the stored guest uid as a guest, the guest is treated
		// as a converted account and saved as a normal user. Otherwise the guest trial starts,
		// with 30 s ticks.
		if(!isGuest && getGuestUid().equals(uid)){
			setLoginType(normalLogin);
			addUser(getGuestUserName(),getGuestUserPwd(), true);
			setIsGuest(false);
		}else{
			setLoginType(guestLogin);
			setIsGuest(true);
			guestCDTimerStart(guestTime,30000);
			guestLoginPrompt();
		}
		
	}

	/**
	 * Builds the notice on the UI thread via runOnUiThread; its single button only closes the
	 * dialog.
	 */
	private void guestLoginPrompt(){
		sContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
				builder.setTitle("提示");
				builder.setMessage("“游客”状态下，您的游戏体验时间为1小时，且无法进行充值操作，请尽快完成实名认证！");
				builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				builder.show();
			}
		});
	}

	/**
	 * Reads the JSON array string, defaulting to "[]"; on a parse error a toast is shown and the
	 * names read so far are returned.
	 */
	protected LinkedList<String> getUsers() {
		LinkedList<String> res = new LinkedList<String>();
		try {
			String users = sPref.getString("BELSANO_PASSPORT_ALL_LOGIN_USERS", "[]");
			JSONArray users_json = new JSONArray(users);
			for (int i = 0; i < users_json.length(); i++) {
				res.add(users_json.getString(i));
			}
		} catch (Exception e) {
			Toast.makeText(sContext, "已登录用户获取异常", Toast.LENGTH_SHORT).show();
		}
		return res;
	}

	protected String lastUser() {
		return sPref.getString("BELSANO_PASSPORT_LAST_USERNAME", "");
	}

	protected String getPwd(String username) {
		return sPwdPref.getString(username, "");
	}

	protected String getToken(String username) {
		return sLoginToken.getString("BELSANO_PASSPORT_LOGIN_TOKEN" + username, "");
	}

	protected boolean addToken(String username,String token) {
		return sLoginToken.edit().putString("BELSANO_PASSPORT_LOGIN_TOKEN" + username,token).commit();
	}
	
	protected boolean clearToken(String account) {
		return sLoginToken.edit().remove("BELSANO_PASSPORT_LOGIN_TOKEN" + account).commit();
	}
	
	/**
	 * Returns null for a null or empty name, else the result of saveUsers. Duplicates are removed
	 * first, so for [a, b, c] adding c gives [c, a, b].
	 */
	protected Boolean addUser(String username, String pwd, Boolean savelast) {
		if (username == null || username.equals("")) {
			return null;
		}
		sPwdPref.edit().putString(username, pwd).commit();
		if(savelast) {
			sPref.edit().putString("BELSANO_PASSPORT_LAST_USERNAME", username).commit();
		}
		LinkedList<String> users = getUsers();
		users.remove(username);
		users.addFirst(username);
		return saveUsers(users);
	}

	protected Boolean clearLastUser() {
		return sPref.edit().remove("BELSANO_PASSPORT_LAST_USERNAME").commit();
	}
	
	/**
	 * Clears the password and, if it matches, the last username; any saved token for the name
	 * stays.
	 */
	protected Boolean removeUser(String username) {
		clearPwd(username);
		if(lastUser().equals(username)) {
			sPref.edit().remove("BELSANO_PASSPORT_LAST_USERNAME").commit();
		}
		LinkedList<String> users = getUsers();
		users.remove(username);
		return saveUsers(users);
	}

	protected Boolean clearPwd(String username) {
		return sPwdPref.edit().remove(username).commit();
	}

	/**
	 * Writes the list as a JSON array string; returns false if building or committing fails.
	 */
	protected Boolean saveUsers(LinkedList<String> users) {
		try {
			String j = new JSONArray(users).toString();
			return sPref.edit().putString("BELSANO_PASSPORT_ALL_LOGIN_USERS", j).commit();
		} catch (Exception e) {
			return false;
		}
	}
	
	
	/**
	 * Each value is committed separately, then the guest-authentication setting is reset to false.
	 */
	protected void addGuestUser(String account,String pwd,String uid){
		    sGuestPref.edit().putString("BELSANO_PASSPORT_GUEST_USER_NAME", account).commit();
		    sGuestPref.edit().putString("BELSANO_PASSPORT_GUEST_USER_PWD", pwd).commit();
		    sGuestPref.edit().putString("BELSANO_PASSPORT_GUEST_UID", uid).commit();
		    NB.getInstance().setGuestAuthentication(false);
	}
	
	protected String getGuestUserName(){
		return sGuestPref.getString("BELSANO_PASSPORT_GUEST_USER_NAME", "");
	}
	
	protected String getGuestUserPwd(){
		return sGuestPref.getString("BELSANO_PASSPORT_GUEST_USER_PWD", "");
	}
	
	protected String getGuestUid(){
		return sGuestPref.getString("BELSANO_PASSPORT_GUEST_UID", "");
	}
	
	/**
	 * Kept in plain SharedPreferences rather than the secure stores; isGuest reads it with a
	 * default of true.
	 */
	protected void setIsGuest(Boolean isGuest){
		sContext.getSharedPreferences("NB_IS_GUEST", Context.MODE_PRIVATE).edit().putBoolean("NB_IS_GUEST",isGuest).commit();
	}
	
	protected boolean isGuest(){
		return sContext.getSharedPreferences("NB_IS_GUEST", Context.MODE_PRIVATE).getBoolean("NB_IS_GUEST", true);
	}
	
	protected String getLastLoginType(){
		return sGuestPref.getString("NB_LOGIN_TYPE", "");
	}
	
	protected void setLoginType(String loginType){
		sGuestPref.edit().putString("NB_LOGIN_TYPE", loginType).commit();
	}
	
	/**
	 * Only acts when uid is the stored guest uid and username is non-empty; the guest's password
	 * is saved under the bound username, which becomes the last user.
	 */
	protected void phoneBindFinish(String uid,String username,Boolean isAuthorized, Boolean isCompel) {
		if(getGuestUid().equals(uid) && username != null && !username.equals("")){
			addUser(username,getGuestUserPwd(),true); // 将游客账号保存为已登录用户
			setIsGuest(false);
			setLoginType(normalLogin);
			if(isAuthorized){
				showGuestAuthentication(isCompel,true,getGuestUid(),NB.getInstance().getRealAuthTips());
			}
		}
	}
	
	/**
	 * Ignores any uid other than the stored guest uid; otherwise the guest account is saved as a
	 * normal user.
	 */
	protected void guestAuthenticationFinish(String uid){
		if(getGuestUid().equals(uid)){
			NB.getInstance().setGuestAuthentication(true);
			addUser(getGuestUserName(),getGuestUserPwd(), true); // 将游客账号保存为已登录用户
			setIsGuest(false);
			setLoginType(normalLogin);
		}
	}
	
	protected long getGuestUseTime() {
		return sGuestPref.getLong("guestUseTime", 0);
	}

	protected void setGuestUseTime(long time) {
		sGuestPref.edit().putLong("guestUseTime", time).commit();
	}
	
	/**
	 *
	 * @param timeArray  游客体验时间数组
	 * @param timeStep	定时器时间间隔(毫秒)
	 */
	protected void guestCDTimerStart(List<Long> timeArray, long timeStep){
		// timeArray[0] is the total trial length in milliseconds; entries from index 1 are
		// thresholds at which an authentication prompt appears.
		if(timeArray == null || timeArray.size() <= 0 || NB.getInstance().getGuestAuthentication()){
			Log.d(TAG,"游客已实名或游客体验时间为空，计时器停止启动");
			return;
		}
		// Thresholds are saved only once per guest store: each value under the prefix key, plus a
		// flag under the bare value string set to 0 until its prompt is shown.
		if(!sGuestPref.getBoolean("IS_GUEST_TIME_SAVED", false)){ 	// 检测时间节点数组是否已保存，未保存进行保存
			Log.d(TAG,"游客时间数组未保存，保存中...");
			try {
				for(int x = 0;x < timeArray.size(); x ++){
					sGuestPref.edit().putLong("BELSANO_PASSPORT_GUEST_TIME" + timeArray.get(x),timeArray.get(x)).commit(); // 时间
					sGuestPref.edit().putLong(String.valueOf(timeArray.get(x)),0).commit(); // 标志位
				}
				sGuestPref.edit().putBoolean("IS_GUEST_TIME_SAVED",true).commit();
			}catch (Exception e){
			}
		}
		
		final long timeAll = timeArray.get(0);
		// If the used time already reached the total, the compulsory authentication dialog shows
		// at once and no timer starts.
		if(timeAll <= getGuestUseTime()){
			Log.d(TAG,"游客体验时间结束,直接弹出强制实名认证");
			showGuestAuthentication(true,true,getGuestUid(),NB.getInstance().getRealAuthTips());
			return;
		}
		timeStep = (timeStep <= 0 )? 10000 : timeStep; // 默认定时器时间间隔(毫秒)
		final long use_time = getGuestUseTime();
		// For a total of 3600000 ms with 600000 ms used, the countdown runs 3000000 ms.
		final long timeRemaining = timeAll - use_time;
		// An existing timer keeps running; a new one is created only after logout set the field
		// back to null.
		if(guestCDTimer == null){
			guestCDTimer = new CountDownTimer(timeRemaining,timeStep) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Stops counting once the guest is authenticated or the saved login type
					// becomes normal.
					if(NB.getInstance().getGuestAuthentication()||getLastLoginType().equals(normalLogin)){
						Log.d(TAG,"检测发现现在游客已实名或者现在已不是游客账号，计时器关闭，不再计时");
						guestCDTimer.cancel();
						return;
					}
					// With timeRemaining 3000000, use_time 600000 and 2000000 ms left, real_total
					// is 1600000, which is saved as the used time.
					long real_total = timeRemaining - millisUntilFinished + use_time; // 真实体验总时长(毫秒)
					setGuestUseTime(real_total);
					Log.d(TAG,"倒计时剩余时间:"+millisUntilFinished+" ; 游客体验时间总和:"+real_total);
					try{
						for(int x = 1;x < timeArray.size(); x ++){
							final String timeTag = "BELSANO_PASSPORT_GUEST_TIME";
							long time_x = sGuestPref.getLong(timeTag + timeArray.get(x),0);
							long time_x_end = sGuestPref.getLong(String.valueOf(timeArray.get(x)),0);
							// Only thresholds that were saved (non-zero) and not yet prompted are
							// checked; a threshold missing from the store reads 0 and is skipped.
							if(time_x > 0 && time_x_end == 0){ 		//== 0 表示还需进行弹框
								if(real_total > time_x ){			// 在此体验时间段之间，弹出实名框
									// Minutes left after that threshold: for total 3600000 and
									// threshold 1800000, (3600000 - 1800000) / 1000 / 60 = 30.
									long left_time =  ( timeAll - time_x ) / 1000 /60 ;
									Log.d(TAG,(time_x /1000 ) + "秒：现在该弹出实名框了！体验总时间："+real_total);
									showGuestAuthentication(false,true,getGuestUid(),
											"根据国家相关规定，网络游戏用户需使用有效身份证进行实名认证，未实名前您的游戏体验时间仅剩"
													+left_time+"分钟。 \n您可先补充以下实名信息：");
								// The flag is set to 1 so this threshold prompts once, even across
								// restarts.
								sGuestPref.edit().putLong(String.valueOf(timeArray.get(x)),1).commit(); // 标志位
								}
							}
						}
					}catch (Exception e){

					}
				}
				@Override
				public void onFinish() {
					// Saving one past the total makes the next guestCDTimerStart take the
					// early-exit path and show the compulsory dialog directly.
					setGuestUseTime(timeAll+1);
					Toast.makeText(sContext,"游客体验时间结束！",Toast.LENGTH_SHORT).show();
					Log.d(TAG,"游客体验结束！");
					showGuestAuthentication(true,true,getGuestUid(),NB.getInstance().getRealAuthTips());
				}
			}.start();
		}
	}

	/**
	 * compel and showtips are passed to NBAuthentication in the order showtips, compel.
	 */
	protected void showGuestAuthentication(Boolean compel,Boolean showtips,String uid,String content){
		NBUtils.log(TAG, "showGuestAuthentication");
		if (sCurrDialog.isShowing()) {
			sCurrDialog.dismiss();
		}
		sCurrDialog = new NBAuthentication(sContext,showtips,compel,uid,content);
		sCurrDialog.show();
	}

	/**
	 * Consent is kept in plain SharedPreferences and defaults to false, so the agreement dialog
	 * shows until setAgreeAgreement(true) is called.
	 */
	protected boolean isAgreeAgreement() {
		return sContext.getSharedPreferences("agreeAgreement", Context.MODE_PRIVATE).getBoolean("agreeAgreement", false);
	}
	
	protected void setAgreeAgreement(boolean isAgree) {
		sContext.getSharedPreferences("agreeAgreement", Context.MODE_PRIVATE).edit().putBoolean("agreeAgreement", isAgree).commit();
	}
}
