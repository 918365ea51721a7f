package com.belsano.helper;

import org.json.JSONObject;

/**
 * NBHTTP请求回调，结果为 {code, msg, data}
 */
public interface NBHTTPResult {

    void onSuccess(JSONObject jResult);

    /**
     * Callers here read msg from this object. The bind calls also read code and data.
     */
    void onFailed(JSONObject jResult);
}
