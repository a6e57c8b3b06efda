package com.mob.paysdk;

import java.util.UUID;

/**
 * Stand-in for the payment SDK's channel (billing): no payment app or server stands behind it.
 * pay asks onWillPay; when that says false it ends in onPayEnd with the channel's answer, which is
 * unpaid (no channel app is installed) unless a test's own call to setResult gives another. A paid
 * order gets a ticket id.
 */
public abstract class MobPayAPI {

    private static volatile PayResult result = PayResult.PAY_RESULT_UNSUPPORT;

    /** For tests only: the answer that every channel gives from now on. */
    public static void setResult(PayResult answer) {
        result = answer;
    }

    protected abstract String getChannelName();

    public <T extends PayOrder> void pay(T order, OnPayListener<T> listener) {
        if (listener.onWillPay(getChannelName(), order, this)) {
            return;
        }
        PayResult answer = result;
        if (answer == PayResult.PAYRESULT_OK) {
            order.setTicketId(UUID.randomUUID().toString());
        }
        listener.onPayEnd(answer, order, this);
    }
}
