// Stand-in for the Baidu location SDK (not served by any registry), a device stand-in: start() reports,
// a second later on the main thread, the device's last fix from Android's LocationManager (GPS before
// network) with its address from android.location.Geocoder. Coordinates are passed on as the device gives
// them, whatever coordinate type is asked for. With no fix it reports TypeCriteriaException at 4.9E-324,
// neither in China nor abroad.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final Runnable report = this::report;

    public LocationClient(Context context) {
        this.context = context;
        this.geocoder = new Geocoder(context);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) { listeners.add(listener); }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) { listeners.remove(listener); }

    public void setLocOption(LocationClientOption option) { this.option = option; }

    public void start() {
        handler.removeCallbacks(report);
        handler.postDelayed(report, 1000);
    }

    public void stop() { handler.removeCallbacks(report); }

    private void report() {
        BDLocation location = locate();
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }

    private BDLocation locate() {
        BDLocation location = new BDLocation();
        Location fix = lastFix(LocationManager.GPS_PROVIDER);
        if (fix == null) {
            fix = lastFix(LocationManager.NETWORK_PROVIDER);
        }
        if (fix == null) {
            return location;
        }
        location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.hasAltitude = fix.hasAltitude();
        if (fix.hasAltitude()) {
            location.altitude = fix.getAltitude();
        }
        boolean inChina = fix.getLatitude() > 3.86 && fix.getLatitude() < 53.56
                && fix.getLongitude() > 73.66 && fix.getLongitude() < 135.06;
        location.locationWhere = inChina ? BDLocation.LOCATIONWHERE_IN_CN : BDLocation.LOCATIONWHERE_OUT_CN;
        try {
            List<Address> found = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                if (option.needAddress && address.getMaxAddressLineIndex() >= 0) {
                    location.addrStr = address.getAddressLine(0);
                }
                if (option.needLocationDescribe && address.getFeatureName() != null) {
                    location.locationDescribe = address.getFeatureName();
                }
            }
        } catch (Exception e) {
            // no address: the strings stay empty
        }
        return location;
    }

    private Location lastFix(String provider) {
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return manager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        }
    }
}
