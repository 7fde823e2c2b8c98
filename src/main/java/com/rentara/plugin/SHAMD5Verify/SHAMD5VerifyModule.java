/*
 * Exposes an MD5 checksum of a string to uni-app JavaScript by delegating to SHAUtil and
 * upper-casing its result.
 */
package com.rentara.plugin.SHAMD5Verify;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.common.UniModule;

public class SHAMD5VerifyModule extends UniModule {
    private final String TAG = "SHAMD5VerifyModule:::";
    @UniJSMethod(uiThread = false)
    public String getMD5(String info) {
        // If SHAUtil throws, the error is printed and this empty string is returned.
        String md5str = "";
        try {
            //MD5校验值
            md5str = SHAUtil.getMD5Checksum(info);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5str.toUpperCase();
    }
}
