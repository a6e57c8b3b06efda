package com.baidu.location;

/**
 * Stand-in for the location SDK's listener (the SDK stands for a positioning device and server):
 * LocationClient hands each fix to it on the main thread.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
