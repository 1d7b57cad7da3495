/*
 * Shows a full-screen launch ad from the CSJ ad SDK, then opens SplashSpotActivity. onCreate
 * inflates the layout and starts the ad load. When the ad renders, its view goes into the
 * container. Closing the ad, a load or render failure, or a tap on the logo all call
 * goToMainActivity. The mForceGoMain flag is set in onStop and makes a later onResume post a 3000
 * ms delayed jump to the same screen on the shared main-thread handler. onDestroy clears that
 * handler and releases the ad's mediation manager.
 */
package com.norvara.mm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;

/*
@description 开屏广告
*/
public class ZZSplashActivity_csj extends Activity {
    /**
     * Passed as the timeout argument of loadSplashAd.
     */
    private static final int AD_TIME_OUT = 5000; // 开屏广告加载超时时间
    private static final String TAG = "ZZSplashActivity_csj";
    private FrameLayout mSplashContainer; // 开屏广告容器
    /**
     * False until onStop runs once, then stays true, so every later onResume schedules another
     * delayed jump.
     */
    private boolean mForceGoMain; // 控制跳转
    private boolean mIsExpress =false;
    private String mCodeId = "YOUR_CODE_ID";
    /**
     * Assigned only in onSplashRenderSuccess and read in onDestroy; it stays null when loading or
     * rendering fails.
     */
    private CSJSplashAd mCsjSplashAd; // 开屏广告实例

    private TTAdNative.CSJSplashAdListener mCSJSplashAdListener; // 开屏广告加载监听
    private CSJSplashAd.SplashAdListener mCSJSplashInteractionListener; // 开屏广告交互监听

    /**
     * Bound to the main looper so the delayed Runnable runs on the UI thread; onDestroy removes
     * anything still queued here.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zzactivity_splash_csj);
        mSplashContainer =findViewById(R.id.splash_container);
        //用户自定义的logo视图
        ImageView ivLogo = findViewById(R.id.splash_logo_image);
        //点击跳转主页面
        ivLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToMainActivity();
            }
        });

        loadAndShowSplashAd(); // 加载并展示开屏广告
    }

    @Override
    protected void onResume() {
        if (mForceGoMain) {
            //延迟跳转
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    final Intent intent = new Intent(ZZSplashActivity_csj.this, SplashSpotActivity.class);
                    startActivity(intent);
                    finish();
                }
            },3000);
        }
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    // 加载开屏广告
    private void loadAndShowSplashAd() {
        // 创建 AdSlot，一切请求的入口，必传参数 codeID / 支持跳转Deeplink / 图片宽高
        AdSlot adSlot = new AdSlot.Builder().setCodeId(mCodeId).setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920).build();

        // 网络请求 load 资源
        TTAdNative adNativeLoader = TTAdSdk.getAdManager().createAdNative(this);
        // Must run before loadSplashAd, which is handed mCSJSplashAdListener; in the reverse order
        // the field would still be null.
        initListeners();
        adNativeLoader.loadSplashAd(adSlot, mCSJSplashAdListener, AD_TIME_OUT);
    }

    /**
     * Detaches a view from its current ViewGroup parent, if any. A null view or a parent that is
     * not a ViewGroup is left alone. Android's addView throws if the child already has a parent,
     * so this runs before re-adding.
     */
    public static void removeFromParent(View subView) {
        if (subView != null) {
            ViewParent parent = subView.getParent();
            if (parent instanceof ViewGroup) {
                // 从原容器中删除
                ((ViewGroup) parent).removeView(subView);
            }
        }
    }

    // 初始化监听 广告Listener
    private void initListeners() {
        mCSJSplashAdListener = new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {
                // Loading alone only logs; the ad is shown once rendering succeeds.
                Log.e("TAG-ZZSplashCsj","splash load success 2");
            }

            //load 成功
            public void onSplashLoadSuccess() {
                Log.e("TAG-ZZSplashCsj","splash load success 1");
            }

            // 开屏广告加载失败
            @Override
            public void onSplashLoadFail(CSJAdError error) {
                Log.e("TAG-ZZSplashCsj","splash load fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
                // A failed load skips the ad entirely and goes straight on.
                goToMainActivity();
            }

            // 开屏广告渲染失败
            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                Log.e("TAG-ZZSplashCsj","splash render fail, errCode: " + error.getCode() + ", errMsg: " + error.getMsg());
                goToMainActivity();
            }

            // 开屏广告渲染成功
            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                Log.e("TAG-ZZSplashCsj","splash render success");
                mCsjSplashAd = ad;
                // The interaction listener is attached before the view is displayed, so its close
                // callback can lead to goToMainActivity.
                mCsjSplashAd.setSplashAdListener(mCSJSplashInteractionListener);
                View view = mCsjSplashAd.getSplashView();
                removeFromParent(view);
                // Empties the container so only the newly rendered ad view is shown.
                mSplashContainer.removeAllViews();
                mSplashContainer.addView(view);
            }
        };

        mCSJSplashInteractionListener = new CSJSplashAd.SplashAdListener() {
            @Override
            public void onSplashAdShow(CSJSplashAd ad) {
                Log.e("TAG-ZZSplashCsj","splash show");
            }

            @Override
            public void onSplashAdClick(CSJSplashAd ad) {
                Log.e("TAG-ZZSplashCsj","splash click");
            }

            @Override
            public void onSplashAdClose(CSJSplashAd ad, int closeType) {

                // closeType only picks the log message: 1, 2, 3 or any other value all end in
                // goToMainActivity.
                if(closeType == 1){
                    Log.e("TAG-ZZSplashCsj","开屏广告点击跳过");

                }else if(closeType == 2){
                    Log.e("TAG-ZZSplashCsj","开屏广告点击倒计时结束");
                }
                else if(closeType == 3){
                    Log.e("TAG-ZZSplashCsj","点击跳转");
                }
                goToMainActivity();

            }
        };
    }

    // 跳转主页面
    private void goToMainActivity() {
        final Intent intent = new Intent(this, SplashSpotActivity.class);
        startActivity(intent);
        // Removes the ad view from the container before the activity finishes.
        mSplashContainer.removeAllViews();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 主动移除回调
        handler.removeCallbacksAndMessages(null);

        // 释放 mediation 管理器
        if (mCsjSplashAd != null && mCsjSplashAd.getMediationManager() != null) {
            // Runs only when an ad rendered and its mediation manager is non-null.
            mCsjSplashAd.getMediationManager().destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 屏蔽返回键(4)和Home键(3)
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true consumes these keys, so a back press cannot close the splash screen;
            // all other keys get the default handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
