// Stand-in for the Baidu map SDK (not served by any registry): the view of a BaiduMap, which draws it.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) {
        super(context);
        map.changed = this::invalidate;
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map.changed = this::invalidate;
    }

    public BaiduMap getMap() { return map; }

    /**
     * These do nothing here; in the Baidu SDK they resume, pause and release map rendering.
     */
    public void onResume() {}

    public void onPause() {}

    public void onDestroy() {}

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        map.laidOut();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        map.draw(canvas, getWidth(), getHeight(), getResources().getDisplayMetrics().density);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap(event.getX(), event.getY(), getWidth(), getHeight());
        }
        return true;
    }
}
