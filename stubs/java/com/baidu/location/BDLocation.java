// Stand-in for the Baidu location SDK (com.baidu.location), which can't be had: one fix as the
// stand-in LocationClient reports it, taken from the system LocationManager (WGS-84, no address).
package com.baidu.location;

/**
 * A location result. A fix carries TypeGpsLocation or TypeNetWorkLocation and its coordinates;
 * TypeServerError means no fix could be had. The system gives no address, so the address fields
 * are null.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeServerError;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    /**
     * Always wgs84 here; the Baidu SDK reports coordinates in the type the options ask for, such
     * as gcj02 or bd09ll.
     */
    private String coorType = "wgs84";

    BDLocation(int locType) {
        this.locType = locType;
    }

    BDLocation(int locType, double latitude, double longitude) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCountry() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getAddrStr() {
        return null;
    }

    /**
     * The system fix is reported as it is, in WGS-84.
     */
    public String getCoorType() {
        return coorType;
    }

    public String getCountryCode() {
        return null;
    }

    /**
     * 2: not known whether the fix is in China.
     */
    public int getLocationWhere() {
        return 2;
    }
}
