/*
 * Builds one LocationService with the application context when the app process starts, and keeps
 * it in a static field for activities to use.
 */
package quadetia.takepics;

import android.app.Application;

import quadetia.takepics.service.LocationService;

public class takepicsapplication extends Application {
    //百度定位服务，由MainActivityTakePics使用
    public static LocationService locationService;

    @Override
    public void onCreate() {
        super.onCreate();
        locationService = new LocationService(getApplicationContext());
    }
}
