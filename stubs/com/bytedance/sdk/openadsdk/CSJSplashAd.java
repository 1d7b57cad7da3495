// Stand-in for the ad SDK's splash ad (an ad service: not rebuilt). No ad ever loads here, so
// nothing implements it.
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface CSJSplashAd {
    void setSplashAdListener(SplashAdListener listener);

    View getSplashView();

    MediationManager getMediationManager();

    interface MediationManager {
        void destroy();
    }

    interface SplashAdListener {
        void onSplashAdShow(CSJSplashAd ad);

        void onSplashAdClick(CSJSplashAd ad);

        void onSplashAdClose(CSJSplashAd ad, int closeType);
    }
}
