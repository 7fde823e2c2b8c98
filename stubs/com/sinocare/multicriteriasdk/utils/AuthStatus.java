// Stand-in for Sinocare's multicriteria SDK, which no registry serves: the answer of its licence check.
package com.sinocare.multicriteriasdk.utils;

public class AuthStatus {
    private final int code;
    private final String msg;

    public AuthStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
