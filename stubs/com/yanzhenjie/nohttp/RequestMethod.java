// Request methods of the NoHttp replacement.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
