// Stand-in for Tencent's GDT ad SDK (not served by any registry), an ad stand-in: a load is reported
// loaded and cached, and expires after 30 minutes; a show is reported shown, exposed, complete, rewarded
// and closed, each on the main thread as the SDK does. It never reports a click: a click lifts the daily
// photo quota.
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long expireTimestamp;
    private boolean shown;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(() -> {
            expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000;
            shown = false;
            listener.onADLoad();
            listener.onVideoCached();
        });
    }

    public long getExpireTimestamp() { return expireTimestamp; }

    public boolean hasShown() { return shown; }

    public int getECPM() { return -1; }

    public String getECPMLevel() { return ""; }

    public void showAD() {
        shown = true;
        handler.post(() -> {
            listener.onADShow();
            listener.onADExpose();
            listener.onVideoComplete();
            listener.onReward();
            listener.onADClose();
        });
    }
}
