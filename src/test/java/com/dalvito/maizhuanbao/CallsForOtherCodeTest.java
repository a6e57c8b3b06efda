/*
 * Pins down how PaySDK and XmlUtils behave for the code that calls them. The PaySDK test checks
 * the tag and version number. It also checks that createMobPayAPI returns an instance for each
 * concrete channel class, but null for the base MobPayAPI. The XML tests cover a full item, empty
 * and null input, and an id that isn't a number.
 */
package com.dalvito.maizhuanbao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.igexin.push.extension.distribution.gbd.bean.XmlItem;
import com.igexin.push.extension.distribution.gbd.utils.XmlUtils;
import com.mob.paysdk.AliPayAPI;
import com.mob.paysdk.MobPayAPI;
import com.mob.paysdk.PaySDK;
import com.mob.paysdk.WXPayAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** PaySDK and XmlUtils as other code calls them. */
@RunWith(RobolectricTestRunner.class)
public class CallsForOtherCodeTest {

    @Test
    public void paySdkNamesItsVersionAndChannels() {
        assertEquals("PAYSDK", PaySDK.getSdkTag());
        assertEquals(10000, PaySDK.getSdkVersion());
        assertTrue(PaySDK.createMobPayAPI(AliPayAPI.class) instanceof AliPayAPI);
        assertTrue(PaySDK.createMobPayAPI(WXPayAPI.class) instanceof WXPayAPI);
        assertNull(PaySDK.createMobPayAPI(MobPayAPI.class));
    }

    @Test
    public void xmlParsesItem() {
        XmlItem item = XmlUtils.parse("<item><id>7</id><type>notice</type><data>hello</data></item>");
        assertEquals(7, item.getId());
        assertEquals("notice", item.getType());
        assertEquals("hello", item.getData());
    }

    @Test
    public void xmlEmptyGivesNullAndBadIdStops() {
        assertNull(XmlUtils.parse(""));
        assertNull(XmlUtils.parse(null));
        // type comes before the bad id here and survives, while data, which comes after it, stays
        // null: parsing stops at the id.
        XmlItem item = XmlUtils.parse("<item><type>notice</type><id>x</id><data>hello</data></item>");
        assertEquals("notice", item.getType());
        assertNull(item.getData());
    }
}
