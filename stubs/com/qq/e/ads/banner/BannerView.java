// Stand-in for Tencent's GDT ad SDK (not served by any registry), an ad stand-in: a plain "广告" strip
// that reports every load as received. It reports a click only when the strip is tapped, never by itself:
// a click lifts the daily photo quota.
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

public class BannerView extends TextView {
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        setText("广告");
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.LTGRAY);
        setOnClickListener(v -> {
            if (listener != null) {
                listener.onADClicked();
            }
        });
    }

    public void setRefresh(int seconds) {}

    public void setADListener(AbstractBannerADListener listener) { this.listener = listener; }

    public void loadAD() {
        if (listener != null) {
            listener.onADReceiv();
        }
    }

    public void destroy() {}
}
