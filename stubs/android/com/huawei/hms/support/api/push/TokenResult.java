/*
 * Stand-in for Huawei HMS com.huawei.hms.support.api.push.TokenResult: the result of
 * HuaweiPush.HuaweiPushApi.getToken. Reads no setting.
 */
package com.huawei.hms.support.api.push;

import com.huawei.hms.support.api.entity.push.TokenResp;

public class TokenResult {

    private final TokenResp tokenResp;

    TokenResult(TokenResp tokenResp) {
        this.tokenResp = tokenResp;
    }

    public TokenResp getTokenRes() {
        return tokenResp;
    }
}
