// Stand-in for the Kuaishou analytics SDK's settings.
package com.kwai.monitor.log;

import android.content.Context;

public class TurboConfig {
    private String appId, appName, appChannel;
    private boolean enableDebug;
    OAIDProxy oaidProxy;

    @Override
    public String toString() {
        return appId + "," + appName + "," + appChannel + "," + enableDebug;
    }

    public static class TurboConfigBuilder {
        private final TurboConfig c = new TurboConfig();

        public static TurboConfigBuilder create(Context context) {
            return new TurboConfigBuilder();
        }

        public TurboConfigBuilder setAppId(String v) { c.appId = v; return this; }
        public TurboConfigBuilder setAppName(String v) { c.appName = v; return this; }
        public TurboConfigBuilder setAppChannel(String v) { c.appChannel = v; return this; }
        public TurboConfigBuilder setEnableDebug(boolean v) { c.enableDebug = v; return this; }
        public TurboConfigBuilder setOAIDProxy(OAIDProxy v) { c.oaidProxy = v; return this; }

        public TurboConfig build() {
            return c;
        }
    }
}
