// Stand-in for Tencent's GDT ad SDK (not served by any registry).
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
