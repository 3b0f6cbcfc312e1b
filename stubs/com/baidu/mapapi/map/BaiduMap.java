// Stand-in for the Baidu map SDK (not served by any registry), a renderer stand-in: it keeps the overlays
// and the status it is given, tells the loaded callback once its MapView is laid out, and hands the
// marker nearest a tap to the click listener.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public final List<OverlayOptions> overlays = new ArrayList<>();
    public MapStatus status;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private boolean loaded;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void clear() { overlays.clear(); }

    public void addOverlay(OverlayOptions options) { overlays.add(options); }

    public void setMapStatus(MapStatusUpdate update) { status = update.status; }

    public void animateMapStatus(MapStatusUpdate update) { status = update.status; }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded) {
            callback.onMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { markerClickListener = listener; }

    void laidOut() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    /** A tap at (x, y) of a view of that size: the marker drawn nearest it, within 48 pixels, is clicked. */
    void tap(float x, float y, int width, int height) {
        if (markerClickListener == null || status == null || status.target == null) {
            return;
        }
        double latSpan = 0.01, lonSpan = 0.01;
        if (status.bound != null) {
            latSpan = Math.max(latSpan, status.bound.northeast.latitude - status.bound.southwest.latitude);
            lonSpan = Math.max(lonSpan, status.bound.northeast.longitude - status.bound.southwest.longitude);
        }
        LatLng nearest = null;
        double best = 48 * 48;
        for (OverlayOptions options : overlays) {
            if (options instanceof MarkerOptions) {
                double px = width / 2.0 + (options.position.longitude - status.target.longitude) / lonSpan * width * 0.9;
                double py = height / 2.0 - (options.position.latitude - status.target.latitude) / latSpan * height * 0.9;
                double d = (px - x) * (px - x) + (py - y) * (py - y);
                if (d <= best) {
                    best = d;
                    nearest = options.position;
                }
            }
        }
        if (nearest != null) {
            markerClickListener.onMarkerClick(new Marker(nearest));
        }
    }
}
