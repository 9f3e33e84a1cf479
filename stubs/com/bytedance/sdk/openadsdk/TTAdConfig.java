// Stand-in for the ByteDance ad SDK's TTAdConfig: holds the settings the app passes to TTAdSdk.init;
// nothing reads them here, as no ad service is reached.
package com.bytedance.sdk.openadsdk;

public final class TTAdConfig {
    String appId;
    String appName;
    boolean useTextureView;
    int titleBarTheme;
    boolean allowShowNotify;
    boolean debug;
    boolean supportMultiProcess;

    public static class Builder {
        private final TTAdConfig c = new TTAdConfig();

        public Builder appId(String appId) { c.appId = appId; return this; }
        public Builder appName(String appName) { c.appName = appName; return this; }
        public Builder useTextureView(boolean use) { c.useTextureView = use; return this; }
        public Builder titleBarTheme(int theme) { c.titleBarTheme = theme; return this; }
        public Builder allowShowNotify(boolean allow) { c.allowShowNotify = allow; return this; }
        public Builder debug(boolean debug) { c.debug = debug; return this; }
        public Builder supportMultiProcess(boolean support) { c.supportMultiProcess = support; return this; }
        public TTAdConfig build() { return c; }
    }
}
