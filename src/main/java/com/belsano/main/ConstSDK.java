/*
 * Channel and advertising SDK settings, held as static fields that other classes in the package
 * read. In the code shown, only PF_KEY_TO_BELSANO is read: NBHTTP.getCommonReqParams sends it as
 * pf_key, so it is one of the signed parameters. The fields are protected and not final, except
 * EXIT_GAME and SPLASH_DELAY_TIME, so they can be set at startup.
 */
package com.belsano.main;

/***
 * SDK配置<br/>
 */
class ConstSDK {

    /**
     * 快手APPID
     */
    protected static String KS_ID = "";
    /**
     * 快手app名字
     */
    protected static String KS_APP_NAME = "";

    //----------------------广点通----------------------//

    /**
     * 广点通插屏仅广点通渠道充值额度
     */
    protected static int IS_GDT_REAL_AMOUNT = 0;

    /**
     * 广点通appid
     */
    protected static String GDT_ID = "";

    /**
     * 广点通appkey
     */
    protected static String GDT_KEY = "";

    /**
     * 广点通退出游戏时是否展示全屏插屏
     */
    protected static final boolean EXIT_GAME = false;

    //----------------------快手----------------------//

    /**
     * 快手激活仅渠道充值额度
     */
    protected static int IS_KS_REAL_AMOUNT = 0 ;


    //----------------------头条----------------------//
    /**
     * 头条激活仅头条渠道充值额度
     */
    protected static int IS_TT_REAL_AMOUNT = 0 ;

    /**
     * 头条SDK参数
     * 游戏appid
     */
    protected static String TOUTIAO_APPID = "";

    //----------------------LFF----------------------//
    /**
     * LFF-是否LFF渠道包
     */
    protected static boolean IS_SWITCH_LFF = false;

    /**
     * LFF-客服链接
     */
    protected static String LFF_KEFU_URL = "";

    //----------------------内部专用----------------------//
    /**
     * 请求参数中的pf_key
     */
    protected static String PF_KEY_TO_BELSANO = "cm";


    /**   功能新增配置 begin **/
    /**
     * 是否保存频道截图和FB截图
     */
    protected static boolean NB_SAVE_IMAGE = true ;

    /**
     * 是否打开开屏动画
     */
    protected static boolean SPLASH_SCREEN = false;

    /**
     * 初始化时是否申请权限
     */
    protected static boolean IS_OPEN_PERMISSION_TO_ASK = true;

    /**
     * 集成测试用
     */
    protected static int TEST_AMOUNT_CP = 0 ;

    /**
     * Fixed at 2000 ms, which is two seconds. Unlike most fields here, it is final and cannot be
     * changed at runtime.
     */
    protected static final int SPLASH_DELAY_TIME = 2000; //应用启动后展示的 Splash 广告的加载时间，毫秒
    /**
     * 客服QQ，显示在账号截图上
     */
    protected static int NB_KEFU_QQ = 0;

}
