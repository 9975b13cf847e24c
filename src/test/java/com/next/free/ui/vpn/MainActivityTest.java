/*
 * Robolectric tests of the main activity's navigation: the launch screen, then the drawer opening
 * the excluded-apps, FAQ and privacy screens, each left by its back button or by system back,
 * until back on the home screen finishes the activity. Each test loads its config before starting
 * the activity.
 */
package com.next.free.ui.vpn;

import static com.next.free.AppTestSupport.loadConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.next.free.AppTestSupport;
import com.next.free.ui.vpn.faq.FaqFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import net.chenzo.network.vpn.free.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** The launcher shows the home screen; its consent check passes through the consent SDK. */
    @Test
    public void startsOnTheHomeScreen() {
        loadConfig("{}");
        MainActivity activity = AppTestSupport.start();
        assertTrue(activity.findViewById(R.id.circularProgressBar).isShown());
        assertTrue(activity.findViewById(R.id.menuBtn).isShown());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.timer_box).getVisibility());
    }

    /** Robolectric does not draw frames, and the drawer moves only as it is drawn. */
    private static void settle(MainActivity activity) {
        // A 1x1 bitmap is enough, because drawing is only needed to move the drawer's animation,
        // not to produce an image.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // Forty rounds of 20 ms give the drawer 800 ms of clock and frames to finish opening or
        // closing.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            activity.getWindow().getDecorView().draw(canvas);
        }
    }

    @Test
    public void drawerOpensEachScreenAndBackStepsHome() {
        loadConfig("{'privacy_policy':'https://localhost/privacy'}");
        MainActivity activity = AppTestSupport.start();
        activity.findViewById(R.id.menuBtn).performClick();
        settle(activity);
        assertTrue(activity.drawer.isDrawerOpen(Gravity.START));
        // With the drawer open, back only closes it, and the activity keeps running for the rest
        // of the test.
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawer.isDrawerOpen(Gravity.START));

        activity.findViewById(R.id.drawer_excluded).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.app_list_ex).isShown());
        activity.findViewById(R.id.backBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The result is null rather than hidden: the back button removes the screen's views from
        // the activity.
        assertNull(activity.findViewById(R.id.app_list_ex));

        activity.findViewById(R.id.drawer_faq).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof FaqFragment);
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The home screen has no back button, so null shows that system back has left the FAQ
        // screen.
        assertNull(activity.findViewById(R.id.backBtn));

        activity.findViewById(R.id.drawer_privacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = activity.findViewById(R.id.webview);
        assertEquals("https://localhost/privacy", shadowOf(page).getLastLoadedUrl());
        // The chrome client is called directly, since Robolectric loads no page and reports no
        // title by itself.
        shadowOf(page).getWebChromeClient().onReceivedTitle(page, "Privacy");
        assertEquals("Privacy", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        View back = activity.findViewById(R.id.backBtn);
        // The page's back button is invisible at first and shows only after the clock has moved 4
        // seconds.
        assertEquals(View.INVISIBLE, back.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.webview));

        // backStackDepth is static; once every opened screen has been left it is 0, and back then
        // finishes the activity.
        assertEquals(0, MainActivity.backStackDepth);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
