/*
 * Connects the game to several SDK layers. The singleton passes init, login, pay, role reports,
 * sharing, phone binding and Activity lifecycle events to NB and Passport, and sends results back
 * through the one NBResult the game registered. Init runs in stages: NB.initBefore, then initPFSDK
 * (Passport plus optional tracking SDKs), then Passport's 100 leads to initFinish and
 * NB.initAfter. Login runs through NB.loginBefore, then a Passport login that may wait for init,
 * then Passport's 200 leads to loginFinish and NB.loginAfter. The isToutiao, isOpenGDT and
 * isOpenKS flags record which tracking SDKs started, and they gate every later event report.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.kwai.monitor.log.OAIDProxy;
import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.belsano.helper.NBMsa;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBPermission;
import com.belsano.helper.NBResult;
import com.belsano.helper.BELSANOInterface;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.NBUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BELSANO implements BELSANOInterface {
	
	private static final String TAG = "BELSANO";
	
	/**
	 * Bound to the main looper. Passport login, pay, share, phone binding, switchAccount and exit
	 * are posted here so they run on the UI thread, whatever thread the callback arrived on.
	 */
	public static Handler m_Handler = new Handler(Looper.getMainLooper());
	
	/** 当前NBSDK单例 */
	private static volatile BELSANO sInstance = null;
	/** 游戏上下文（activity） */
	private static Activity sContext;
	// 游戏回调函数
	private static NBResult sGameNBResult;
	
	
	private boolean isInit = false;//true表示init已完成
	private boolean isLoginWaiting = false;//true表示登录请求正在等待init完成
	/** 是否接入头条SDK */
	private boolean isToutiao = false;
	/** 是否接入广点通SDK */
	private boolean isOpenGDT = false;
	/** 是否接入快手SDK */
	private boolean isOpenKS = false;
	
	/**
	 * Private, so getInstance is the only way to get an object. All state lives in the one
	 * instance or in static fields.
	 */
	private BELSANO() {}
	
	/**
	 * 初始化单例
	 */
	public static BELSANO getInstance() {
		// Double-checked locking. The second null test inside the lock stops two threads that both
		// saw null from each building an instance. The volatile field makes the finished object
		// visible to other threads.
		if (sInstance == null) { // Single Checked
			synchronized (BELSANO.class) {
				if (sInstance == null) { // Double Checked
					sInstance = new BELSANO();
				}
			}
		}
		return sInstance;
	}
	
	@Override
	public void registerListener(Context context, NBResult nbResult) {
		// The context must really be an Activity, or this cast throws ClassCastException. The
		// static fields keep the Activity and the game callback for every later callback and
		// posted task.
		sContext = (Activity) context;
		sGameNBResult = nbResult;
		// Stores the same context in the instance field, which Toutiao's onPause/onResume calls
		// and the onResume log read.
		this.context = context;
	}
	
	@Override
	public void init(Context context, NBResult nbResult) {
		Log.d(TAG, TAG + "开始进行初始化");
		// 处理重复初始化的情况
		if (NB.getInstance().isInited()) {
			// A repeated init answers 100 with the current pfid straight to the nbResult passed
			// in, and skips registerListener. Later events still go to the first registered game
			// callback.
			NBUtils.log(TAG, "!!!重复初始化!!!");
			Map<String, String> map = new HashMap<String, String>();
			map.put("pfid", NB.getInstance().getPFid());
			nbResult.onResult(100, map);
			return;
		}
		
		// 注册监听
		registerListener(context, nbResult);
		// 申请权限
		if (ConstSDK.IS_OPEN_PERMISSION_TO_ASK) {
			// The permission request does not block. Init carries on without waiting for the
			// user's answer.
			requestPermission();
		}
		// 回调函数
		NBResult initNBResult = new NBResult() {
			@Override
			public void onResult(int nbStatusCode, Map<String, String> map) {
				// Only 102 from initBefore moves on to platform init. 101 and any unknown code are
				// both reported to the game as init failure 101.
				switch (nbStatusCode) {
				case 101:
					// NBSDK初始化失败,游戏回调
					sGameNBResult.onResult(101, map);
					break;
				case 102:
					initPFSDK();
					break;
				default:
					sGameNBResult.onResult(101, map);
					break;
				}
			}
		};
		// 进行NB初始化
		NB.getInstance().initBefore(sContext, initNBResult);
	}
	
	public void requestPermission() {
		// Asks only when at least one of the two permissions is missing. The result handlers below
		// just log and do not change init flow.
		if (!XXPermissions.hasPermission(sContext, "android.permission.READ_PHONE_STATE","android.permission.WRITE_EXTERNAL_STORAGE")){
			XXPermissions.with(sContext)
				.constantRequest()
				// 申请多个权限
				.permission("android.permission.READ_PHONE_STATE","android.permission.WRITE_EXTERNAL_STORAGE")

				.request(new OnPermission() {
					@Override
					public void hasPermission(List<String> granted, boolean all) {
						if (all) {
							Log.d(TAG, "所有权限已获取");
						} else {
							Log.d(TAG, "部份权限申请被永久拒绝");
						}
					}
					@Override
					public void noPermission(List<String> denied, boolean quick) {
						if (quick) {
							Log.d(TAG, "权限申请被永久拒绝，需要手动授予权限");
						}				
					}
				});

		}
	}
	
	@Override
	public void NBApplicationInit(Context context) {
		// Work is skipped in any process whose name contains ":core", so this setup runs only
		// outside that process.
		if (!NBUtils.getProcessName().contains(":core")) {
			NBMsa.MsaInit(context,true);
			BELSANOApplicationMethods.getInstance().init(context);
			// 腾讯广点通SDK
			try {
				// GDT starts only when both id and key are non-empty. If GDTAction.init throws,
				// isOpenGDT stays false and every later GDT call is skipped.
				if (!ConstSDK.GDT_ID.equals("") && !ConstSDK.GDT_KEY.equals("")) {
					GDTAction.init(context, ConstSDK.GDT_ID, ConstSDK.GDT_KEY);
					isOpenGDT = true;
					Log.d(TAG, "gdt初始化");
				}
			} catch (Exception e) {
				Log.d(TAG, "广点通初始化异常");
			}
		}
	}
	
	private void initPFSDK() {
		// Passport keeps this single callback for all later events. It handles init (100/101),
		// login (200) and pay results (300/301), which are forwarded unchanged. Other codes are
		// dropped.
		NBResult pfInitNBResult = new NBResult() {
			@Override
			public void onResult(int nbStatusCode, Map<String, String> map) {
				switch (nbStatusCode) {
				case 100:
					initFinish();
					break;
				case 101:
					sGameNBResult.onResult(101, map);
					break;
				case 200:
					// Renames Passport's keys for NB.loginAfter: uid becomes openid and token
					// keeps its name. For example, {uid=42, token=t} becomes {openid=42, token=t}.
					Map<String, String> loginMap = new HashMap<String, String>();
					loginMap.put("openid", map.get("uid"));
					loginMap.put("token", map.get("token"));
					loginFinish(loginMap);
					break;
				case 300:
					sGameNBResult.onResult(300, map);
					break;
				case 301:
					sGameNBResult.onResult(301, map);
					break;
				default:
					break;
				}
			}
		};
		
		// Passport init is started before the tracking SDKs, and its results arrive later through
		// pfInitNBResult.
		Passport.getInstance().sdkInit(sContext, pfInitNBResult);

		//头条SDK初始化
		try {
			// Toutiao is skipped when its app id is empty or "0". Its user id is the same UUID
			// that NBUtils stores for this device.
			if (!ConstSDK.TOUTIAO_APPID.equals("") && !ConstSDK.TOUTIAO_APPID.equals("0")) {
				InitConfig config = new InitConfig(ConstSDK.TOUTIAO_APPID, ConstSDK.PF_KEY_TO_BELSANO);
				config.setUriConfig(0);
				config.setEnablePlay(true);
				config.setAutoStart(true);

				AppLog.init(sContext, config);

				AppLog.setUserUniqueID(NBUtils.getSPUuid(sContext));

				isToutiao = true;
				Log.d(TAG, "头条初始化成功：" + isToutiao);
			}
		} catch (Exception e) {
			Log.d(TAG, "头条初始化异常");
		}

		try {
			// Kuaishou needs an id other than "" or "0" and a non-empty app name. Its OAID is
			// fetched lazily from NBMsa each time the SDK asks for it.
			if (!ConstSDK.KS_ID.equals("") && !ConstSDK.KS_ID.equals("0") && !ConstSDK.KS_APP_NAME.equals("")) {
				TurboAgent.init(TurboConfig.TurboConfigBuilder.create(sContext)
						.setAppId(ConstSDK.KS_ID)
						.setAppName(ConstSDK.KS_APP_NAME)
						.setAppChannel("cm")
						.setEnableDebug(true)
						.setOAIDProxy(new OAIDProxy() {
							@Override
							public String getOAID() {
								return NBMsa.getOAID(sContext);
							}
						}).build());
				isOpenKS = true;
				Log.d(TAG, "ks初始化");
			}
		} catch (Exception e){
			Log.d(TAG, "快手初始化异常");
		}
	}

	
	private void initFinish() {
		NBResult initNBResult = new NBResult() {
			
			@Override
			public void onResult(int nbStatusCode, Map<String, String> map) {
				switch (nbStatusCode) {
				case 100:
					// The game receives only pfid on success, not the fields NB.initAfter
					// returned.
					Map<String, String> resultMap = new HashMap<String, String>();
					resultMap.put("pfid", NB.getInstance().getPFid());
					sGameNBResult.onResult(100, resultMap);
					Log.d(TAG, TAG + "初始化成功,版本号为：" + ConstNB.VERSION + "(" + NB.getInstance().getPFid() + ")" );
					// isInit is set only after the game has been told 100. Any login that was
					// waiting is then resumed once, here.
					isInit=true;
					// isLoginWaiting is set when login() arrived before init finished. This replays
					// that pending login.
					if(isLoginWaiting){
						loginPF();
					}
					break;
				case 101:
					Log.d(TAG, TAG + "初始化失败，版本号为：" + ConstNB.VERSION + "(" + NB.getInstance().getPFid() + ")" );
					// A failed initAfter leaves isInit false. A login() made before this point
					// stays deferred, because loginPF only runs on success.
					sGameNBResult.onResult(101, NBResult.DEFAULT_RESULT);
					break;
				default:
					Log.d(TAG, TAG + "初始化失败，版本号为：" + ConstNB.VERSION + "(" + NB.getInstance().getPFid() + ")" );
					sGameNBResult.onResult(101, NBResult.DEFAULT_RESULT);
					break;
				}
			}
		};
		// This is the last init stage. The game gets 100 only after NB.initAfter succeeds, not
		// when Passport finishes.
		NB.getInstance().initAfter(initNBResult);
	}

	@Override
	public void login() {
		Log.d(TAG, TAG + "登录已调用");
		// An account that is already logged in gets 200 at once with the stored uid and token. No
		// login request is made.
		if (NB.getInstance().isLogined()) {
			Toast.makeText(sContext, "帐号已登录", Toast.LENGTH_SHORT).show();
			// 成功，游戏回调
			Map<String, String> map = new HashMap<String, String>();
			map.put("pfUid", NB.getInstance().getPFUid());
			map.put("pfToken", NB.getInstance().getNBToken());
			sGameNBResult.onResult(200, map);
			return;
		}
		// 回调
		NBResult loginNBResult = new NBResult() {
			
			@Override
			public void onResult(int nbStatusCode, Map<String, String> map) {
				switch (nbStatusCode) {
				// 202 means the first login stage passed. Whether the platform login runs now or
				// later depends on isInit.
				case 202:
					if(isInit){
						loginPF();
					}else{
						Log.d(TAG, TAG + "初始化未完成，等待初始化成功后再登录，等待中。。。");
						isLoginWaiting=true;
					}
					break;
				default:
					// Any result from loginBefore other than 202 is reported to the game as login
					// failure 201.
					sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
					break;
				}
			}
		};
		
		// loginBefore is the first login stage. The Passport login runs only from its 202
		// callback, either now or after initFinish.
		NB.getInstance().loginBefore(loginNBResult);
	}
	
	// PF登录
	private void loginPF() {
		Log.d(TAG, TAG + "登录进行中...");                  
		// Passport.login is posted, so the login UI is opened from the main thread even when this
		// is reached from an SDK callback.
		m_Handler.post(new Runnable() {
			@Override
			public void run() {
				Passport.getInstance().login();
			}
		});
	}
	
	//PF登录完成（需要确定PF登录成功才能回调）
	private void loginFinish(final Map<String, String> map) {
		// The inner map parameter hides the outer one. The pfUid and pfToken sent to the game come
		// from NB.loginAfter's result, not from Passport's map.
		NBResult loginNBResult = new NBResult() {
			
			@Override
			public void onResult(int nbStatusCode, Map<String, String> map) {
				switch (nbStatusCode) {
				case 200:
					// 成功，游戏回调
					Map<String, String> resultMap = new HashMap<String, String>();
					resultMap.put("pfUid", map.get("uid"));
					resultMap.put("pfToken", map.get("token"));
					sGameNBResult.onResult(200, resultMap);
					Log.d(TAG, TAG + "登录成功");
					// The QiYu user, GDT login and Toutiao/Kuaishou register events fire only
					// after the game has been told 200. Each tracking call runs only if that SDK
					// started.
					PassportQiYu.getInstance().QiYuAddUser(map.get("uid"));
					if(isOpenGDT){
						ActionUtils.onLogin("cm_login",true); //建议在正常登陆成功后在调用
					}
					try {
						if (isToutiao) {
							GameReportHelper.onEventRegister("cm", true);
							Log.d(TAG, "头条登录,即注册OK");
						}
					} catch (Exception e) {
						Log.d(TAG, "头条登陆异常");
					}
					try {
						if (isOpenKS){
							TurboAgent.onRegister(); //注册完成调用
						}
					} catch (Exception e) {
						Log.d(TAG, "快手登陆时异常");
					}
					break;
				default:
					// 失败，游戏回调
					Log.d(TAG, TAG + "登录失败");
					sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
					break;
				}
			}
		};
		NB.getInstance().loginAfter(map, loginNBResult);
	}
	
	@Override
	public void submitServerAndRole(NBServerRoleSubmitTypes updateType, Map<String, String> roleInfo) {
		NBUtils.log(TAG, "submitServerAndRole:" + updateType + "," + roleInfo.toString());
		// serverName and roleLevel are read from NB after this submission is stored, not from
		// roleInfo directly.
		NB.getInstance().submitServerAndRole(updateType, roleInfo);
		String serverName = NB.getInstance().getServerName();
		String roleLevel = NB.getInstance().getRoleLevel();

		// SELECT_SERVER falls through to CREATE_ROLE, so both report a GDT role-creation event.
		// ENTER_GAME and ROLE_LEVELUP both report the level. Any other type reports nothing.
		switch(updateType){
			case SELECT_SERVER:
			case CREATE_ROLE:
				if(isOpenGDT) {
					ActionUtils.onCreateRole(serverName); //游戏角色创建事件
				}
				break;
			case ENTER_GAME:
				if(isOpenGDT) {
					// The level must be a decimal integer string. Integer.parseInt here is not
					// inside a try block.
					ActionUtils.onUpdateLevel(Integer.parseInt(roleLevel)); //用户升级事件（建议登录行为也打一遍，保证数据完整性）
				}
				break;
			case ROLE_LEVELUP:
				if(isOpenGDT) {
					ActionUtils.onUpdateLevel(Integer.parseInt(roleLevel)); //用户升级事件
				}
				break;
		}
	}

	/**
	 * This overload always submits as ENTER_GAME. It reports role creation when a role name is set
	 * and a level update when a level is set, so one call can send both.
	 */
	public void submitServerAndRole(Map<String, String> roleInfo) {
		NBUtils.log(TAG, "submitServerAndRole:" + roleInfo.toString());
		NB.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME, roleInfo);
		String serverName = NB.getInstance().getServerName();
		String roleName = NB.getInstance().getRoleName();
		String roleLevel = NB.getInstance().getRoleLevel();

		if (!roleName.equals("")) {
			if(isOpenGDT) {
				ActionUtils.onCreateRole(serverName); //游戏角色创建事件
			}
			try {
				// Kuaishou failures are swallowed silently. The GDT calls beside them are not
				// wrapped.
				if (isOpenKS){
					TurboAgent.onGameCreateRole(roleName);
				}
			} catch (Exception e) { }
		}
		if (!roleLevel.equals("")) {
			if(isOpenGDT) {
				ActionUtils.onUpdateLevel(Integer.parseInt(roleLevel)); //用户升级事件
			}
			try {
				if (isOpenKS){
					TurboAgent.onGameUpgradeRole(Integer.parseInt(roleLevel));
				}
			} catch (Exception e){ }
		}
	}
	
	@Override
	public void pay(NBPayInfo payInfo) {
		Log.d(TAG, "支付:" + payInfo.toString());
		// If not logged in, or if a payment is already running, only a toast is shown and the game
		// gets no callback.
		if (!NB.getInstance().isLogined()) {
			Toast.makeText(sContext, "请先登录帐号", Toast.LENGTH_SHORT).show();
			NBUtils.log(TAG, "!!!支付:请先登录帐号!!!");
			return;
		}
		
		// A non-zero TEST_AMOUNT_CP replaces the order amount before NB sees it. Zero keeps the
		// game's amount.
		if (ConstSDK.TEST_AMOUNT_CP != 0) {
			payInfo.setOrderAmount(ConstSDK.TEST_AMOUNT_CP);
		}
		
		if (NB.getInstance().isPaying()) {
			Toast.makeText(sContext, "支付正在进行", Toast.LENGTH_SHORT).show();
			NBUtils.log(TAG, "!!!支付:支付正在进行!!!");
			return;
		}
		
		// 回调函数
		NBResult payNBResult = new NBResult() {
			
			@Override
			public void onResult(int nbStatusCode, Map<String, String> map) {
				// Every result sent to the game carries only cpOrderId. 302 (order created) moves
				// on to the Passport payment on the main thread, 304 is success 300, and every
				// other code becomes failure 301.
				String sdkOrderId = map.get("sdkOrderId");
				String sdkGoodsId = map.get("sdkGoodsId");
				String sdkOrderAmount = map.get("sdkOrderAmount");
				final Map<String, String> cpMap = new HashMap<String, String>();
				cpMap.put("cpOrderId", payInfo.getCpOrderId());
				
				switch (nbStatusCode) {
				case 302:
					// 成功
					m_Handler.post(new Runnable() {
						
						@Override
						public void run() {
							Passport.getInstance().pay(sdkOrderId, payInfo.getCpOrderId(), sdkGoodsId);
						}
					});
					break;
				case 303:
					// 失败
					Toast.makeText(sContext, "订单创建失败，请稍候再试.", Toast.LENGTH_SHORT).show();
					sGameNBResult.onResult(301, cpMap);
					break;
				case 304:
					NBUtils.log(TAG, "支付成功:" + cpMap.get("cpOrderId"));
					sGameNBResult.onResult(300, cpMap);
					try {
						if (isOpenGDT) {
							// When the REAL_AMOUNT constant is 0, the SDK amount is used. GDT gets
							// it as parsed. Toutiao divides by 100 with integer division, so "650"
							// becomes 6. Kuaishou divides as a double, so "650" becomes 6.5. A
							// non-zero constant is reported as it is.
							ActionUtils.onPurchase("cm", payInfo.getGoodsName(), payInfo.getGoodsId(), 1, "", "CNY",ConstSDK.IS_GDT_REAL_AMOUNT == 0 ? Integer.parseInt(sdkOrderAmount) : ConstSDK.IS_GDT_REAL_AMOUNT, true);
						}
					} catch (Exception e) {
						Log.d(TAG, "广点通支付统计异常");
					}
					try {
						if (isToutiao) {
							GameReportHelper.onEventPurchase(
									"goods",
									sdkGoodsId,
									sdkOrderId,
									1,
									"cm",
									"¥",
									true,
									ConstSDK.IS_TT_REAL_AMOUNT == 0 ? Integer.parseInt(sdkOrderAmount)/100 : ConstSDK.IS_TT_REAL_AMOUNT
							);
							Log.d(TAG, "头条支付统计OK");
						}
					} catch (Exception e) {
						Log.d(TAG, "头条支付统计异常");
					}
					try {
						if (isOpenKS){
							TurboAgent.onPay(ConstSDK.IS_KS_REAL_AMOUNT == 0 ? (Double.parseDouble(sdkOrderAmount)/100.0) : ConstSDK.IS_KS_REAL_AMOUNT);
						}
					} catch (Exception e) {
						Log.d(TAG, "快手成功事件异常");
					}
					break;
				case 305:
					sGameNBResult.onResult(301, cpMap);
					break;
				case 306:
					sGameNBResult.onResult(301, cpMap);
					break;
				default:
					// 失败
					sGameNBResult.onResult(301, cpMap);
					break;
				}
			}
		};
		NB.getInstance().pay(payInfo, payNBResult);
	}

	/**
	 * Set only in registerListener. It stays null until then, which is why the onResume log is
	 * wrapped in a try block.
	 */
	private Context context;

	@Override
	public void logout() {
		NBUtils.log(TAG, "注销帐号");
		// uid and token are read before the NB and Passport logout calls, and the 400 callback
		// reports those values.
		Map<String, String> map = new HashMap<String, String>();
		map.put("pfUid", NB.getInstance().getPFUid());
		map.put("pfToken", NB.getInstance().getNBToken());
		NB.getInstance().logout();
		Passport.getInstance().logout();
		sGameNBResult.onResult(400, map);
		PassportQiYu.getInstance().QiYuLogout();
	}
	
	@Override
	public void switchAccount() {
		NBUtils.log(TAG, "切换帐号");
		// Logout and a fresh login run in one posted task, so the game gets 400 before the new
		// login flow starts.
		m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				logout();
				login();
			}
		});
	}
	
	@Override
	public void exit() {
		NBUtils.log(TAG, "退出游戏");
		m_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				// NB exits first, and then the game is told 500 on the main thread.
				NB.getInstance().exit();
				sGameNBResult.onResult(500, NBResult.DEFAULT_RESULT);
			}
		});
	}
	
	public void shareInit(String shareAppId) {
		NBShare.getInstance().shareInit(shareAppId);
	}

	public void setNBShare(String shareAppId, String shareAppKey, String channelName, String baseUrl, String bugUrl) {
		NBShare.getInstance().setNBShare(shareAppId, shareAppKey, channelName, baseUrl, bugUrl);
	}
	
	public void NBShare(final int shareType, final String imgPath, final String imgUrl, final String title, final String contentTxt, final String contentUrl) {
		m_Handler.post(new Runnable() {
			public void run() {
				// The share result goes directly to the game callback, and the stored Activity is
				// used as the host.
				NBShare.getInstance().share(shareType, imgPath, imgUrl, title, contentTxt, contentUrl, sGameNBResult, sContext);
			}
		});
	}

	@Override
	public void bindPhone() {
		// Does nothing when not logged in, and the game gets no callback.
		if(NB.getInstance().isLogined()) {
			m_Handler.post(new Runnable() {
				@Override
				public void run() {
					new NBBindPhone(sContext).start(NB.getInstance().getPFUid(), NB.getInstance().getNBToken(), sGameNBResult);
				}
			});
		}
	}
	public void getAuthCode(String vc, String phoneNum) {
		// This and the two methods below pass the game callback straight to NB, so their results
		// skip this class.
		NB.getInstance().getAuthCode(vc, phoneNum, sGameNBResult);
	}
	public void bindMobile(String vc, String phoneNum, String authCode) {
		NB.getInstance().bindMobile(vc, phoneNum, authCode, sGameNBResult);
	}
	public void bindMobileCheck(String phoneNum, String newphoneNum) {
		NB.getInstance().bindMobileCheck(phoneNum, newphoneNum, sGameNBResult);
	}

	@Override
	public void onStart() {
		NBUtils.log(TAG, "生命周期：onStart");
		NB.getInstance().onStart();
	}
	
	@Override
	public void onRestart() {
		NBUtils.log(TAG, "生命周期：onRestart");
		NB.getInstance().onRestart();
	}
	
	@Override
	public void onPause() {
		NBUtils.log(TAG, "生命周期：onPause");
		// Toutiao is given the instance context and Kuaishou the static sContext. Both were set
		// from the same argument in registerListener.
		NB.getInstance().onPause();
		try {
			if (isToutiao) {
				AppLog.onPause(context);
				Log.d(TAG, "头条 onPause");
			}
		} catch (Exception e) {
			Log.d(TAG, "头条onPause异常");
		}
		try {
			if (isOpenKS){
				TurboAgent.onPagePause(sContext);
			}
		} catch (Exception e) {
			Log.d(TAG, "快手onPause异常");
		}
	}
	
	@Override
	public void onResume() {
		try {
			// The log is inside a try block because context is null before registerListener.
			// Lifecycle forwarding to NB still happens.
			NBUtils.log(TAG, "生命周期：onResume:" + context.getClass().getSimpleName() + "/" + context.hashCode());
		} catch (Exception e) {}
		NB.getInstance().onResume();

		try {
			if (isToutiao) {
				AppLog.onResume(context);
				Log.d(TAG, "头条 onResume");
			}
		} catch (Exception e) {
			Log.d(TAG, "头条onResume异常");
		}
		try {
			if(isOpenGDT) {
				// Runs on every resume, so a START_APP event is logged each time the Activity
				// returns to the foreground, not once per launch.
				reportAppStart(); //调用此方法会上报一条启动应用事件
			}
		} catch (Exception e) {
			Log.d(TAG, "广点通onResume异常");
		}
		
		try {
			if (isOpenKS){
				TurboAgent.onPageResume(sContext);
			}
		} catch (Exception e){
			Log.d(TAG, "快手onResume异常");
		}
	}
	private void reportAppStart(){
		// The permission check is done only on API 23 and above. START_APP is logged whether or
		// not the permission is granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //6.0才用动态权限
			if (!XXPermissions.hasPermission(sContext, "android.permission.READ_PHONE_STATE")) {
				NBPermission.getPermission(sContext, true, "android.permission.READ_PHONE_STATE");
			}
		}
		GDTAction.logAction("START_APP"); //调用此方法会上报一条启动应用事件
	}
	@Override
	public void onStop() {
		NBUtils.log(TAG, "生命周期：onStop");
		NB.getInstance().onStop();
	}
	
	@Override
	public void onDestroy() {
		NBUtils.log(TAG, "生命周期：onDestroy");
		NB.getInstance().onDestroy();
		// QiYu's cache is cleared after NB handles destroy.
		PassportQiYu.getInstance().QiYuClearCache();
	}
	
	@Override
	public void finish() {
		NBUtils.log(TAG, "生命周期及相关：finish");
		NB.getInstance().finish();
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		try {
			NBUtils.log(TAG, "生命周期及相关：onNewIntent, " + intent.toString());
		} catch (Exception e) {
		}
		NB.getInstance().onNewIntent(intent);
		// The intent goes to NB first and then to QiYu, which parses it using the stored Activity.
		PassportQiYu.getInstance().parseIntent(sContext, intent);
	}
	
	@Override
	public void onAttachedToWindow() {
		NBUtils.log(TAG, "生命周期及相关：onAttachedToWindow");
		NB.getInstance().onAttachedToWindow();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			NBUtils.log(TAG, "生命周期及相关：onActivityResult, " + requestCode + "/" + resultCode + "/" + data.toString());
		} catch (Exception e) {
		}
		NB.getInstance().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			NBUtils.log(TAG, "生命周期及相关：onConfigurationChanged, " + newConfig.toString());
		} catch (Exception e) {
		}
		NB.getInstance().onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		try {
			NBUtils.log(TAG, "生命周期及相关：onWindowFocusChanged, " + hasFocus);
		} catch (Exception e) {
		}
		NB.getInstance().onWindowFocusChanged(hasFocus);
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			NBUtils.log(TAG, "生命周期及相关：onSaveInstanceState, " +  outState.toString());
		} catch (Exception e) {
		}
		NB.getInstance().onSaveInstanceState(outState);
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
		try {
			// Only logs and forwards nothing. toString on the arrays prints their identity, not
			// their contents.
			NBUtils.log(TAG, "生命周期及相关：onRequestPermissionsResult," + requestCode + "/" + permissions.toString() + "/" + grantResults.toString());
		} catch (Exception e) {
		}
	}

	@Override
	public boolean isExitGame() {
		// Always false, so this layer never asks the game to show its own exit confirmation.
		return false;
	}
	
}
