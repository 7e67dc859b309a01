package com.fenvero.acrophone.http.response;

/**
 * JSON carried in permResult of getPermissionByPermid: the guide of one service matter.
 */
public class ServiceGuideRoot {
    private ServiceGuide returnValue;

    public ServiceGuide getReturnValue() {
        return returnValue;
    }

    public void setReturnValue(ServiceGuide returnValue) {
        this.returnValue = returnValue;
    }
}
