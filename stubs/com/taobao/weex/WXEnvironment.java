// Stand-in for the uni-app runtime's Weex engine: the process-wide environment; the host sets sApplication.
package com.taobao.weex;

import android.app.Application;

public class WXEnvironment {
    public static Application sApplication;

    public static Application getApplication() {
        return sApplication;
    }
}
