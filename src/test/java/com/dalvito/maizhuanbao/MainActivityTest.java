/*
 * Drives MainActivity the way Unity does and reads back what it sent through UnityPlayer, whose
 * message list is cleared before each test. The location test feeds a GPS fix to the shadow
 * LocationManager and counts AddressCallback messages across starts and stops. The payment tests
 * set MobPayAPI's result and check the AndroidPayCallback messages for each channel code. tearDown
 * restores the unsupported result so one test's setting can't leak into the next.
 */
package com.dalvito.maizhuanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.mob.paysdk.MobPayAPI;
import com.mob.paysdk.PayResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** MainActivity's location service and payment, called as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() {
        UnityPlayer.messages.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        MobPayAPI.setResult(PayResult.PAY_RESULT_UNSUPPORT);
    }

    @Test
    public void locationServiceSendsOneGpsFixPerStart() throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);

        activity.initLocationService();
        // idleFor moves the main looper's clock forward 12 s and runs everything due in that span,
        // so timed location callbacks fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        List<String> sent = Unity.sent("AddressCallback");
        assertEquals(1, sent.size());
        JSONObject jo = new JSONObject(sent.get(0));
        // A GPS fix reports 61 and no netWorkInfo; compare the network fix in PhoneJobsTest, which
        // reports 161 with netWorkInfo.
        assertEquals(61, jo.getInt("error_code"));
        assertEquals(39.9, jo.getDouble("latitude"), 1e-9);
        assertEquals(116.4, jo.getDouble("lontitude"), 1e-9);
        assertFalse(jo.has("netWorkInfo"));

        activity.startLocationService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        // A restart after the first report sends exactly one more report.
        assertEquals(2, Unity.sent("AddressCallback").size());

        activity.startLocationService();
        // A stop made before the looper runs cancels the pending report, so the count stays at 2.
        activity.stopLocationService();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals(2, Unity.sent("AddressCallback").size());
    }

    @Test
    public void unpaidAlipayOrderAnswersFalse() {
        // Channel 2 with the default unsupported result sends the channel name first, then false
        // plus the reason text.
        activity.CreateOrderAndPay("order-1", "砖", 100, 2);
        assertEquals(Arrays.asList("ali", "false+支付渠道app未安装或者版本太低"), Unity.sent("AndroidPayCallback"));
    }

    @Test
    public void paidWeChatOrderAnswersTicket() {
        MobPayAPI.setResult(PayResult.PAYRESULT_OK);
        // Channel 1 with an OK result sends WX, then true, the message and a non-blank token after
        // the plus and space.
        activity.CreateOrderAndPay("order-2", "砖", 100, 1);
        List<String> sent = Unity.sent("AndroidPayCallback");
        assertEquals("WX", sent.get(0));
        assertTrue(sent.get(1).matches("true\\+成功支付\\+ \\S+"));
    }

    @Test
    public void noChannelSendsNothing() {
        // 0 and 3 are not channel codes, so no message at all is sent.
        activity.CreateOrderAndPay("order-3", "砖", 100, 0);
        activity.CreateOrderAndPay("order-4", "砖", 100, 3);
        assertEquals(Collections.emptyList(), Unity.sent("AndroidPayCallback"));
    }
}
