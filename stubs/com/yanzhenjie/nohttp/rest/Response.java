// Response of the NoHttp replacement: HTTP status (0 when none) and the body.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final int code;
    private final T body;

    Response(int code, T body) {
        this.code = code;
        this.body = body;
    }

    public int responseCode() {
        return code;
    }

    public T get() {
        return body;
    }
}
