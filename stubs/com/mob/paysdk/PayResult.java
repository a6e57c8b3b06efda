package com.mob.paysdk;

/**
 * Stand-in for the payment SDK's results (billing).
 */
public enum PayResult {
    PAYRESULT_OK,
    PAYRESULT_CANCEL,
    PAYRESULT_ERROR,
    PAYRESULT_INVALID_CHANNEL,
    PAY_RESULT_UNSUPPORT
}
