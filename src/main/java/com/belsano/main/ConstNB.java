/*
 * Central configuration for the platform layer, read by the other classes in this package. The
 * non-final flags, hosts, GAME_ID and GAME_KEY can be reassigned at runtime. The final URI
 * constants are relative paths that callers append to API_HOST: NBAuthentication posts to API_HOST
 * plus API_REAL_AUTH, and NBBindPhone loads API_HOST plus API_BIND_PHONE_WEB. NBHTTP.init reads
 * the HTTP timeouts, pool size and debug flag once, so later changes to those values do not affect
 * queues that already exist. GAME_ID is sent as game_id in every common request, and GAME_KEY is
 * the HMAC key that NBHTTP.getSign uses for the sign parameter, so a wrong key causes every signed
 * request to fail verification.
 */
package com.belsano.main;

/***
 * NB配置<br/>
 */
class ConstNB {

    /**
     * 游戏横竖屏
     */
    protected static boolean LANDSCAPE_GAME = false;

    /**
     * SDK开发调试专用
     */
    protected static boolean DEBUG = false;

    /**
     * 不使用第一阶段、第二阶段、第三阶段接入SDK的接口(AES加密接口)
     */
    protected static boolean IS_USE_INF_BELSANO = false;

    /**
     * 公告是否使用弹窗、是否使用JS插入接口
     */
    protected static boolean OPEN_POP = false;

    /**
     * NB初始化SDK
     */
    protected static String API_HOST = "https://api.example";
    /**
     * NB的事件接口
     */
    protected static String EVENT_HOST = "https://stat.example";


    /**
     * NB游戏ID
     */
    protected static String GAME_ID = "";

    /**
     * NB签名Key
     */
    protected static String GAME_KEY = "";


    /**
     * Sent as sdk_ver by NBHTTP.getCommonReqParams, so this value is part of the sorted string
     * that gets signed, and changing it changes every request signature.
     */
    protected static final String VERSION = "3.11.8";        //版本号

    /**
     * 事件-APP设备启动
     */
    protected static final String EVENT_DEVICE_START_URI = "/belsano/device-start";

    /**
     * 事件-设备联网
     */
    protected static final String EVENT_GAME_ONLINE_URI = "/belsano/game-online";

    /**
     * 事件-登录（注册）数据
     * 客户端触发登录成功后调用该接口
     */
    protected static final String EVENT_USER_LOGIN_URI = "/belsano/user-login";

    /**
     * 事件-登出数据
     */
    protected static final String EVENT_USER_LOGOUT_URI = "/belsano/user-logout";

    /**
     * 事件-渠道角色数据
     */
    protected static final String EVENT_SERVER_ROLE_URI = "/belsano/server-role";

    /**
     * 方案：登录
     * 包含NB用户登录子模块、获取公告、游戏更新
     */
    protected static final String API_USER_LOGIN = "/user/login";

    /**
     * 方案：支付
     * 调起SDK支付窗口
     */
    protected static final String API_PAY_ORDER = "/pay/order";

    /**
     * 方案：获取系统信息
     */
    protected static final String API_SYS = "/platform/game/sys-param";

    /**
     * 方案：微信支付
     * 微信支付功能获取预下单信息
     */
    protected static final String API_PAY_WEIXIN_ORDER = "/pf/weixin/order-info";

    /**
     * 方案：APP支付宝
     * 支付宝APP支付
     */
    protected static final String API_PAY_ALIPAY_WEB = "/pf/alipay-new/";

    /**
     * 方案：系统消息-检测
     * 系统消息，例如论坛回复
     */
    protected static final String API_SYS_MSG_CHECK = "/redpoint/check";

    /**
     * 方案：系统消息-确认回复
     * 系统消息，确认已经回复
     */
    protected static final String API_SYS_MSG_ACK = "/redpoint/ack";

    /**
     * 方案：用户实名认证(V3)
     * 用户调用该请求进行用户实名制认证，成功进行回调
     */
    protected static final String API_REAL_AUTH = "/user/real-auth";

    /**
     * 方案：手机绑定检测
     * 查询是否有奖励可领取
     */
    protected static final String API_BIND_PHONE_CHECK = "/bonusmission/check";

    /**
     * 方案：手机验证码获取
     * 获取手机短信验证码
     */
    protected static final String API_BIND_PHONE_GET_CODE = "/bonusmission/get-auth-code";

    /**
     * 方案：手机号码绑定提交(无WebView)
     * 无webview的情况下，直接提交手机号码和短信验证码进行绑定
     */
    protected static final String API_BIND_PHONE_NO_VIEW = "/bonusmission/bind-mobile";

    /**
     * 方案：手绑绑定页
     * 提供手机绑定活动H5给SDK接入者
     */
    protected static final String API_BIND_PHONE_WEB = "/bonusmission/index";

    /**
     * 方案：检测模拟器、越狱
     * 检测设备是否有用模拟器、越狱、虚拟APP
     */
    protected static final String API_GAME_CHECK = "/game/check";

    /**
     * 注册协议
     */
    protected static final String REGISTER_POLICY_URL = "/html/register-policy.html?g=";

    /**
     * 隐私协议
     */
    protected static final String PRIVACY_POLICY_URL = "/html/privacy-policy.html?g=";


    /**
     * 游戏检测模拟器、越狱的最大失败次数
     */
    protected static final int GAME_CHECK_MAX_FAILED_NUM = 3;

    /**
     * HTTP连接超时时间，毫秒
     */
    protected static final int HTTP_CONNECT_TIMEOUT = 15000;
    /**
     * HTTP读取超时时间，毫秒
     */
    protected static final int HTTP_READ_TIMEOUT = 30000;
    /**
     * HTTP线程池大小
     */
    protected static final int HTTP_THREAD_POOL_SIZE = 10;
    /**
     * HTTP调试开关
     */
    protected static final boolean HTTP_DEBUG = false;


    /**
     * 游戏上线上传的延时时间，毫秒
     */
    protected static final int GAME_ONLINE_DELAY = 2000;
}
