/*
 * Builds a fix from an Android Location and Address: the time comes from the Location, or the
 * current time when there is none; the direction stays -1 without a bearing; and every address
 * field is null without an Address.
 */
package com.baidu.location;

import android.location.Address;
import android.location.Location;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the location SDK's fix. LocationClient fills it from the device's Location and,
 * when asked, the Geocoder's Address.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    /** No fix could be had. */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final String time;
    private double latitude;
    private double longitude;
    private float radius;
    private float direction = -1;
    private final Address address;

    BDLocation(int locType, Location location, Address address) {
        this.locType = locType;
        this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA)
                .format(new Date(location == null ? System.currentTimeMillis() : location.getTime()));
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            radius = location.getAccuracy();
            if (location.hasBearing()) {
                direction = location.getBearing();
            }
        }
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public String getTime() {
        return time;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public float getDirection() {
        return direction;
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    /** The SDK's own city code; Android's Address has none, so its postal code stands for it. */
    public String getCityCode() {
        return address == null ? null : address.getPostalCode();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getStreet() {
        return address == null ? null : address.getThoroughfare();
    }

    public String getStreetNumber() {
        return address == null ? null : address.getSubThoroughfare();
    }
}
