package com.mob.paysdk;

/**
 * Stand-in for the payment SDK's listener (billing): asked before paying, told of the result.
 */
public interface OnPayListener<T extends PayOrder> {

    /** True when the caller pays by itself; false lets the channel pay. */
    boolean onWillPay(String channelName, T order, MobPayAPI api);

    void onPayEnd(PayResult result, T order, MobPayAPI api);
}
