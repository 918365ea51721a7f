// Stand-in for the ad SDK's config: keeps the builder's settings as text for the log.
package com.bytedance.sdk.openadsdk;

import java.util.Arrays;

public class TTAdConfig {
    private final String mText;

    private TTAdConfig(String text) {
        mText = text;
    }

    @Override
    public String toString() {
        return mText;
    }

    public static class Builder {
        private final StringBuilder s = new StringBuilder();

        private Builder put(String key, Object value) {
            s.append(key).append('=').append(value).append(' ');
            return this;
        }

        public Builder appId(String v) { return put("appId", v); }
        public Builder useTextureView(boolean v) { return put("useTextureView", v); }
        public Builder appName(String v) { return put("appName", v); }
        public Builder titleBarTheme(int v) { return put("titleBarTheme", v); }
        public Builder allowShowNotify(boolean v) { return put("allowShowNotify", v); }
        public Builder debug(boolean v) { return put("debug", v); }
        public Builder directDownloadNetworkType(int... v) { return put("directDownloadNetworkType", Arrays.toString(v)); }
        public Builder supportMultiProcess(boolean v) { return put("supportMultiProcess", v); }

        public TTAdConfig build() {
            return new TTAdConfig(s.toString().trim());
        }
    }
}
