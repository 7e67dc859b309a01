/*
 * Stand-in for Huawei HMS com.huawei.hms.support.api.entity.push.TokenResp: the answer to a push
 * token request, return code 0 on success. Reads no setting.
 */
package com.huawei.hms.support.api.entity.push;

public class TokenResp {

    private final int retCode;
    private final String token;

    public TokenResp(int retCode, String token) {
        this.retCode = retCode;
        this.token = token;
    }

    public int getRetCode() {
        return retCode;
    }

    public String getToken() {
        return token;
    }
}
