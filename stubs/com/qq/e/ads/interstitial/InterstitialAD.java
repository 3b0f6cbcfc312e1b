// Stand-in for Tencent's GDT ad SDK (not served by any registry), an ad stand-in: show() puts up a plain
// "广告" dialog once loaded. It never reports a click: a click lifts the daily photo quota.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAD {
    private final Activity activity;
    private boolean loaded;
    private AlertDialog popup;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
    }

    public void loadAD() { loaded = true; }

    public void show() {
        if (loaded) {
            popup = new AlertDialog.Builder(activity).setTitle("广告").setMessage("插屏广告").create();
            popup.show();
        }
    }

    public void closePopupWindow() {
        if (popup != null) {
            popup.dismiss();
        }
    }

    public void destroy() {
        closePopupWindow();
        loaded = false;
    }
}
