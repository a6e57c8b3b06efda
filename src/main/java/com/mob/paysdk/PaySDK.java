/*
 * Entry point that runs SdkInitializer when the class is loaded, then reports the SDK's tag and a
 * numeric version and creates payment API objects for a requested type.
 */
package com.mob.paysdk;

import com.mob.paysdk.utils.SdkInitializer;
import com.mob.tools.proguard.ProtectedMemberKeeper;
import com.mob.tools.proguard.PublicMemberKeeper;

public class PaySDK implements ProtectedMemberKeeper, PublicMemberKeeper {
    public static final String SDK_VERSION = "1.0.0";
    public static final boolean DEBUGGABLE = false;

    private PaySDK(){}

    static {
        SdkInitializer.initialize();
    }

    public static String getSdkTag() {
        return "PAYSDK";
    }

    public static int getSdkVersion() {
        // Each dot-separated part becomes two decimal digits: "1.0.0" gives 1, then 100, then
        // 10000. A part above 99 would spill into the next one's digits.
        String[] sdkVersion = SDK_VERSION.split("\\.");
        int version = 0;

        for(String v : sdkVersion) {
            version = version * 100 + Integer.parseInt(v);
        }

        return version;
    }

    /**
     * Matches when apiClass is AliPayAPI or WXPayAPI or a subclass of either, checking AliPayAPI
     * first; any other type returns null.
     */
    public static <T extends MobPayAPI> T createMobPayAPI(Class<T> apiClass) {
        return AliPayAPI.class.isAssignableFrom(apiClass) ? (T) new AliPayAPI() :
                WXPayAPI.class.isAssignableFrom(apiClass) ? (T) new WXPayAPI() : null;
    }
}
