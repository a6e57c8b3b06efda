package com.baidu.location;

/**
 * Stand-in for the location SDK's options. LocationClient reads those that change what it does: GPS
 * opened or not, the address asked for or not, and the scan span (0: one fix per start). The
 * device's fix is given as it is, whatever the mode, coordinates or direction asked for.
 */
public class LocationClientOption {

    public enum LocationMode {
        Hight_Accuracy
    }

    int scanSpan;
    boolean isNeedAddress;
    boolean openGps;

    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setIsNeedAddress(boolean isNeedAddress) {
        this.isNeedAddress = isNeedAddress;
    }

    public void setNeedDeviceDirect(boolean needDeviceDirect) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }
}
