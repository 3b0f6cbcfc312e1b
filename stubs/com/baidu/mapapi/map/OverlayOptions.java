// Stand-in for the Baidu map SDK (not served by any registry): what can be added to a BaiduMap.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public abstract class OverlayOptions {
    LatLng position;
}
