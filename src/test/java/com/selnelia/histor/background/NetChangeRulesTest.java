/*
 * Checks how HSNetChangeReceiver reacts when the phone has no network. Its state lives in statics
 * of HSApplication, HSDeviceInfo and the receiver class, not in the receiver object, since every
 * call uses a new instance. Each test sets those statics, removes the active network, calls
 * onReceive directly, and reads back the flags and the String events collected from the default
 * EventBus between setUp and tearDown.
 */
package com.selnelia.histor.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selnelia.histor.filesmodel.HSApplication;
import com.selnelia.histor.login.deviceinfo.HSDeviceInfo;
import com.selnelia.histor.support.AppFixture;
import com.selnelia.histor.ui.receivers.HSNetChangeReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The network-change receiver: the sticky first broadcast is skipped; losing the network marks the link down and tells the screens. */
@RunWith(RobolectricTestRunner.class)
public class NetChangeRulesTest {
    /**
     * Events the receiver posts on the bus during one test.
     */
    private final List<String> posted = new CopyOnWriteArrayList<>();

    @Subscribe
    public void onEvent(String event) {
        posted.add(event);
    }

    @Before
    public void setUp() {
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * A null active NetworkInfo is how Robolectric's ConnectivityManager shadow reports no
     * connection.
     */
    private static void noNetwork(Application app) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void lostNetworkMarksOfflineAfterFirstBroadcast() {
        Application app = AppFixture.app();
        // A current device serial is required; with an empty one the receiver changes nothing, as
        // the next test shows.
        HSDeviceInfo.CURRENT_SN = "H1000001";
        // With isFirstChanged false, the next broadcast is treated as the sticky first one and
        // skipped; the static is set here because it persists between tests.
        HSApplication.isFirstChanged = false;
        HSApplication.isH100HaveNetWork = true;
        noNetwork(app);
        Intent change = new Intent(HSNetChangeReceiver.CONNECTIVITY_CHANGE_ACTION);

        // First call: skipped, so the flag stays true and nothing is posted even though there is
        // no network.
        new HSNetChangeReceiver().onReceive(app, change);
        assertTrue("the first (sticky) broadcast is skipped", HSApplication.isH100HaveNetWork);
        assertTrue(posted.isEmpty());

        // Second call with the same intent is acted on: the link is marked down,
        // NO_NETWORK_CONNECT is posted and the remembered network is cleared to null.
        new HSNetChangeReceiver().onReceive(app, change);
        assertFalse(HSApplication.isH100HaveNetWork);
        assertTrue(posted.contains(HSNetChangeReceiver.NO_NETWORK_CONNECT));
        assertEquals(null, HSNetChangeReceiver.currentNetWork);
    }

    @Test
    public void noCurrentDeviceIgnoresChanges() {
        Application app = AppFixture.app();
        // An empty serial means no current device; isFirstChanged is true, so skipping the first
        // broadcast cannot explain why nothing changes.
        HSDeviceInfo.CURRENT_SN = "";
        HSApplication.isFirstChanged = true;
        HSApplication.isH100HaveNetWork = true;
        noNetwork(app);
        new HSNetChangeReceiver().onReceive(app, new Intent(HSNetChangeReceiver.CONNECTIVITY_CHANGE_ACTION));
        assertTrue(HSApplication.isH100HaveNetWork);
        assertTrue(posted.isEmpty());
    }
}
