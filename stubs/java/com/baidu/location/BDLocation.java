/*
 * Stand-in for the Baidu location SDK's BDLocation (not served by any registry here): a fix and,
 * when Geocoder found one, its address.
 */
package com.baidu.location;

import android.location.Address;

public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final Address address;

    BDLocation(int locType, Address address) {
        this.locType = locType;
        this.address = address;
    }

    public int getLocType() {
        return locType;
    }

    public String getCountry() {
        return address == null ? null : address.getCountryName();
    }

    public String getProvince() {
        return address == null ? null : address.getAdminArea();
    }

    public String getCity() {
        return address == null ? null : address.getLocality();
    }

    public String getDistrict() {
        return address == null ? null : address.getSubLocality();
    }

    public String getAddrStr() {
        return address == null ? null : address.getAddressLine(0);
    }
}
