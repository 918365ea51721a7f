// Stand-in for NoHttp's OkHttp executor: a marker, the NoHttp replacement always uses OkHttp.
package com.yanzhenjie.nohttp;

public class OkHttpNetworkExecutor {
}
