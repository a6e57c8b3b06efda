package com.mob.paysdk;

/**
 * Stand-in for the payment SDK's WeChat Pay channel (billing); see MobPayAPI.
 */
public class WXPayAPI extends MobPayAPI {

    @Override
    protected String getChannelName() {
        return "WXPAY";
    }
}
