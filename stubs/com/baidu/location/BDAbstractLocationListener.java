package com.baidu.location;

/**
 * Stand-in for the location SDK's abstract listener: a BDLocationListener that a caller extends.
 */
public abstract class BDAbstractLocationListener implements BDLocationListener {
}
