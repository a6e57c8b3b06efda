package com.mob.paysdk.utils;

/**
 * Stand-in for the payment SDK's start-up (billing): the channels here need no set-up.
 */
public class SdkInitializer {

    public static void initialize() {
    }
}
