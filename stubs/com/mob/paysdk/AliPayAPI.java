package com.mob.paysdk;

/**
 * Stand-in for the payment SDK's Alipay channel (billing); see MobPayAPI.
 */
public class AliPayAPI extends MobPayAPI {

    @Override
    protected String getChannelName() {
        return "ALIPAY";
    }
}
