// Stand-in for the ByteDance ad SDK's AdSlot: the request parameters of one ad load (only stored).
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    String codeId;
    int imageWidth, imageHeight;
    float expressWidth, expressHeight;
    boolean supportDeepLink;
    int orientation;

    public static class Builder {
        private final AdSlot s = new AdSlot();

        public Builder setCodeId(String codeId) { s.codeId = codeId; return this; }
        public Builder setImageAcceptedSize(int width, int height) { s.imageWidth = width; s.imageHeight = height; return this; }
        public Builder setExpressViewAcceptedSize(float width, float height) { s.expressWidth = width; s.expressHeight = height; return this; }
        public Builder setSupportDeepLink(boolean support) { s.supportDeepLink = support; return this; }
        public Builder setOrientation(int orientation) { s.orientation = orientation; return this; }
        /**
         * This stub hands back the builder's one AdSlot, so later setter calls change it; the real
         * Builder builds a new AdSlot.
         */
        public AdSlot build() { return s; }
    }
}
