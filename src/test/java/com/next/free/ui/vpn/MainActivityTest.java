package com.next.free.ui.vpn;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import net.chenzo.network.vpn.free.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheHomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View ring = activity.findViewById(R.id.circularProgressBar);
        assertNotNull(ring);
        assertTrue(ring.isShown());
        assertTrue(activity.findViewById(R.id.menuBtn).isShown());
    }
}
