// Stand-in for linsh's utilseverywhere (not served by any registry): keeps the application context.
package com.linsh.utilseverywhere;

import android.content.Context;

public class Utils {
    static Context context;

    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }
}
