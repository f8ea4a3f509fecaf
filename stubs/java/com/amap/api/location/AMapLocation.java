// Stand-in for the AMap location SDK: a device fix with the city and address the geocoder found for it, or a failed
// attempt (error code other than 0).
package com.amap.api.location;

public class AMapLocation {
    private final double latitude;
    private final double longitude;
    private final String city;
    private final String cityCode;
    private final String address;
    private final int errorCode;

    AMapLocation(double latitude, double longitude, String city, String cityCode, String address, int errorCode) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
        this.cityCode = cityCode;
        this.address = address;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getAddress() {
        return address;
    }

    @Override
    public String toString() {
        return "latitude=" + latitude + "#longitude=" + longitude + "#city=" + city + "#cityCode=" + cityCode
                + "#address=" + address + "#errorCode=" + errorCode;
    }
}
