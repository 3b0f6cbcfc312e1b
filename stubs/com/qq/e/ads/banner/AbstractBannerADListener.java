// Stand-in for Tencent's GDT ad SDK (not served by any registry): what a BannerView reports.
package com.qq.e.ads.banner;

import com.qq.e.comm.util.AdError;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(AdError error);

    public abstract void onADReceiv();

    public void onADClicked() {}
}
