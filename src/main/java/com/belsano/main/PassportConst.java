package com.belsano.main;

/***
 * Passport配置<br/>
 */
class PassportConst {

    /**
     * 账号服务地址，由belsano.properties设置
     */
    protected static String SDK_HOST = "https://passport.example";
}
