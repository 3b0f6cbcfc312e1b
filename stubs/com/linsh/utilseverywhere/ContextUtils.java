// Stand-in for linsh's utilseverywhere (not served by any registry).
package com.linsh.utilseverywhere;

import android.content.ContentResolver;

public class ContextUtils {
    public static ContentResolver getContentResolver() {
        return Utils.context.getContentResolver();
    }
}
