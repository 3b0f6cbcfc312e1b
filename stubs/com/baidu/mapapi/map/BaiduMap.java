// Stand-in for the Baidu map SDK (not served by any registry), a renderer stand-in: it keeps the overlays
// and the status it is given, tells the loaded callback once its MapView is laid out, draws each marker
// as a dot and each text as its text on a plain background (no tiles), and hands the marker nearest a
// tap to the click listener.
package com.baidu.mapapi.map;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public final List<OverlayOptions> overlays = new ArrayList<>();
    public MapStatus status;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private boolean loaded;
    Runnable changed = () -> {};

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public void clear() {
        overlays.clear();
        changed.run();
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
        changed.run();
    }

    public void setMapStatus(MapStatusUpdate update) {
        status = update.status;
        changed.run();
    }

    public void animateMapStatus(MapStatusUpdate update) { setMapStatus(update); }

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

    /** Where a position shows in a view of that size: the status' bound fills nine tenths of it. */
    float[] point(LatLng position, int width, int height) {
        double latSpan = 0.01, lonSpan = 0.01;
        if (status.bound != null) {
            latSpan = Math.max(latSpan, status.bound.northeast.latitude - status.bound.southwest.latitude);
            lonSpan = Math.max(lonSpan, status.bound.northeast.longitude - status.bound.southwest.longitude);
        }
        return new float[] {
                (float) (width / 2.0 + (position.longitude - status.target.longitude) / lonSpan * width * 0.9),
                (float) (height / 2.0 - (position.latitude - status.target.latitude) / latSpan * height * 0.9)};
    }

    /** Draws a view of that size: a plain background, a dot for each marker, each text above its position (below it at the top edge), inside the view. */
    void draw(Canvas canvas, int width, int height, float density) {
        canvas.drawColor(Color.rgb(232, 238, 224));
        if (status == null || status.target == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        for (OverlayOptions options : overlays) {
            float[] p = point(options.position, width, height);
            if (options instanceof MarkerOptions) {
                paint.setColor(Color.rgb(211, 47, 47));
                canvas.drawCircle(p[0], p[1], 6 * density, paint);
            } else if (options instanceof TextOptions) {
                String text = ((TextOptions) options).text;
                paint.setColor(Color.BLACK);
                paint.setTextSize(((TextOptions) options).fontSize);
                float half = paint.measureText(text) / 2;
                float above = p[1] - 10 * density;
                canvas.drawText(text, Math.min(Math.max(p[0], half), width - half),
                        above >= paint.getTextSize() ? above : p[1] + 10 * density + paint.getTextSize(), paint);
            }
        }
    }

    /** A tap at (x, y) of a view of that size: the marker drawn nearest it, within 48 pixels, is clicked. */
    void tap(float x, float y, int width, int height) {
        if (markerClickListener == null || status == null || status.target == null) {
            return;
        }
        LatLng nearest = null;
        double best = 48 * 48;
        for (OverlayOptions options : overlays) {
            if (options instanceof MarkerOptions) {
                float[] p = point(options.position, width, height);
                double d = (p[0] - x) * (p[0] - x) + (p[1] - y) * (p[1] - y);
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
