// Stand-in for the uni-app runtime, which no registry serves: the base class of every module.
// The host creates the module, sets mWXSDKInstance, and calls the onActivity… hooks.
package io.dcloud.feature.uniapp.common;

import com.taobao.weex.WXSDKInstance;

public class UniModule {
    public WXSDKInstance mWXSDKInstance;

    public void onActivityPause() {
    }

    public void onActivityStop() {
    }

    public void onActivityDestroy() {
    }
}
