package com.rentara.plugin.bletools.zhuxin.callback;

/**
 * The output callback handed to setBleOutputCallback.
 */
public interface IBleOutputCallBack {
}
