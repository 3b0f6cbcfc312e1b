// Stand-in for the Baidu location SDK (not served by any registry): one location report of LocationClient.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;
    public static final int LOCATIONWHERE_OUT_CN = 0;
    public static final int LOCATIONWHERE_IN_CN = 1;
    public static final int LOCATIONWHERE_UNKNOWN = 2;

    int locType = TypeCriteriaException;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    double altitude = Double.MIN_VALUE;
    boolean hasAltitude;
    String addrStr = "";
    String locationDescribe = "";
    int locationWhere = LOCATIONWHERE_UNKNOWN;

    public int getLocType() { return locType; }
    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
    public double getAltitude() { return altitude; }
    public boolean hasAltitude() { return hasAltitude; }
    public String getAddrStr() { return addrStr; }
    public String getLocationDescribe() { return locationDescribe; }
    public int getLocationWhere() { return locationWhere; }
}
