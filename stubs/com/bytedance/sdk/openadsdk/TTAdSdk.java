// Stand-in for the ad SDK's entry point (an ad service: not rebuilt). No ad network can be
// reached, so every splash load fails at once with an error code and message.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static final int ERROR_NO_NETWORK = -1;

    public static AdManager getAdManager() {
        return new AdManager();
    }

    public static class AdManager {
        public TTAdNative createAdNative(Context context) {
            return (adSlot, listener, timeout) ->
                    listener.onSplashLoadFail(new CSJAdError(ERROR_NO_NETWORK, "no ad network here"));
        }
    }
}
