/*
 * Robolectric tests of RemoteConfig's static getters over JSON loaded through loadConfig. They
 * cover present values, absent keys and paths, nested lookups, access to server entries by index,
 * and that invalid JSON keeps the last config. A last test checks that
 * TaskScheduler.DelayedRunnable posts itself to the main looper and can be cancelled by clearing
 * its runnable.
 */
package com.next.free.util;

import static com.next.free.AppTestSupport.loadConfig;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.next.free.AppTestSupport;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {

    @Test
    public void readsPresentAndAbsentValues() {
        // timeout is given as a string and connect_delay as a number, so the getInt check shows
        // that strings are parsed.
        loadConfig("{'ping_url_1':'http://localhost/','timeout':'3000','connect_delay':500,"
                + "'admob':{'connected_banner':{'status':true,'after':2,'even_odd':'odd'}}}");
        assertEquals("http://localhost/", RemoteConfig.getString("ping_url_1"));
        assertNull(RemoteConfig.getString("review"));
        // An absent text key gives "", while an absent key read through getString gives null.
        assertEquals("", RemoteConfig.getText("text-1"));
        assertEquals(3000, RemoteConfig.getInt("timeout"));
        assertEquals(500, RemoteConfig.getNumber("connect_delay"));
        assertEquals(0, RemoteConfig.getInt("version"));
        assertNull(RemoteConfig.getValue("exit_connect_time"));

        assertTrue(RemoteConfig.getNestedBoolean("admob", "connected_banner", "status"));
        // A missing path gives false rather than failing.
        assertFalse(RemoteConfig.getNestedBoolean("admob", "disconnect", "status"));
        assertFalse(RemoteConfig.getBoolean("custom_banner", "snack", "status"));
        assertEquals(2, RemoteConfig.getInt("admob", "connected_banner", "after"));
        assertEquals("odd", RemoteConfig.getString("admob", "connected_banner", "even_odd"));
        assertNull(RemoteConfig.getNestedString("admob", "connected_banner", "url"));

        // After this JSON fails to parse, the earlier values stay in place, as the next check
        // shows.
        new RemoteConfig("not json", (byte) 0);
        assertEquals(3000, RemoteConfig.getInt("timeout"));
    }

    @Test
    public void readsServerEntries() {
        loadConfig("{" + AppTestSupport.SERVERS + "}");
        assertEquals(3, RemoteConfig.getServers().length());
        assertEquals("vmess://three", RemoteConfig.getServerValue(2, "address"));
        // Index 3 is one past the last of the three servers, and like -1 it gives null instead of
        // throwing.
        assertNull(RemoteConfig.getServerValue(3, "address"));
        assertNull(RemoteConfig.getServerValue(-1, "address"));
        assertNull(RemoteConfig.getServerValue(0, "port"));
        loadConfig("{}");
        // Without a servers key the array is empty rather than null.
        assertEquals(0, RemoteConfig.getServers().length());
    }

    @Test
    public void delayedRunnableRunsAfterItsDelayUnlessCleared() {
        AtomicInteger runs = new AtomicInteger();
        // The constructor posts the task itself, so nothing has to keep a reference to it.
        new TaskScheduler.DelayedRunnable(runs::incrementAndGet, 1000);
        TaskScheduler.DelayedRunnable cleared = new TaskScheduler.DelayedRunnable(runs::incrementAndGet, 1000);
        // Clearing the runnable before the delay ends stops that task from running.
        cleared.runnable = null;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertEquals(0, runs.get());
        // At exactly 1000 ms only the uncleared task runs, so the count is 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(1, runs.get());
    }
}
