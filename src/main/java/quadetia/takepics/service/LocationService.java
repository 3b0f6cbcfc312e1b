/*
 * Wraps one location client that is configured once, at construction, for bd09ll coordinates with
 * address and location description. Callers register listeners, then start or stop the client,
 * which reports fixes to those listeners.
 */
package quadetia.takepics.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationService {
    /**
     * Final, so every method here talks to the same client.
     */
    private final LocationClient client;

    public LocationService(Context context) {
        client = new LocationClient(context);
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");// 百度经纬度坐标
        option.setIsNeedAddress(true);// 需要地址
        option.setIsNeedLocationDescribe(true);// 需要位置描述
        client.setLocOption(option);
    }

    public void registerListener(BDAbstractLocationListener listener) {
        client.registerLocationListener(listener);
    }

    public void unregisterListener(BDAbstractLocationListener listener) {
        client.unRegisterLocationListener(listener);
    }

    public void start() {
        client.start();
    }

    public void stop() {
        client.stop();
    }
}
