// Stand-in for Sinocare's multicriteria SDK, which no registry serves: hears the answer of its licence check.
package com.sinocare.multicriteriasdk.auth;

import com.sinocare.multicriteriasdk.utils.AuthStatus;

public interface AuthStatusListener {
    void onAuthStatus(AuthStatus authStatus);
}
