/*
 * Callback the SDK uses to hand the game an int status code with string key/value data.
 */
package com.belsano.helper;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK回调：状态码与结果数据
 */
public interface NBResult {

    /** 无数据时回调使用的空结果 */
    Map<String, String> DEFAULT_RESULT = new HashMap<String, String>();

    void onResult(int nbStatusCode, Map<String, String> map);
}
