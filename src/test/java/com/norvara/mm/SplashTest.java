/*
 * Robolectric tests of how ZZSplashActivity_csj moves on to SplashSpotActivity when no ad can be
 * shown: right after setup, on a logo tap, and three seconds after the activity comes back to the
 * foreground. Each check reads the next started intent from the activity's shadow, which hands
 * each intent out once.
 */
package com.norvara.mm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Compares only the target class name, so extras and flags are not checked.
     */
    private static void assertMainPage(Intent intent) {
        assertEquals(SplashSpotActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void failedAdLogoTapAndBackKey() {
        ZZSplashActivity_csj splash = Robolectric.buildActivity(ZZSplashActivity_csj.class).setup().get();
        // The ad stand-in fails to load, and the splash goes on by itself.
        assertMainPage(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());

        splash.findViewById(R.id.splash_logo_image).performClick();
        assertMainPage(shadowOf(splash).getNextStartedActivity());

        // A true result means the splash consumes the back key.
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void comingBackStartsTheMainPageAfterThreeSeconds() {
        ActivityController<ZZSplashActivity_csj> controller = Robolectric.buildActivity(ZZSplashActivity_csj.class).setup();
        ZZSplashActivity_csj splash = controller.get();
        // Drains the intent started during setup, so the later checks see only what the restart
        // starts.
        shadowOf(splash).getNextStartedActivity();

        controller.pause().stop().restart().resume();
        // Moving the main looper clock 2999 ms and then 1 ms pins the delay at exactly 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertMainPage(shadowOf(splash).getNextStartedActivity());
    }
}
