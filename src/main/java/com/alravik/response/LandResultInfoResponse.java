/*
 * Pairs one LandResultInfo record with a list of LandPay entries under the DLandResultAnnounced
 * names. The accessors only store and return these values, so an unset list reads back as null.
 */
package com.alravik.response;

import java.util.List;

public class LandResultInfoResponse {
    private LandResultInfo DLandResultAnnounced;
    private List<LandPay> DLandResultAnnouncedJoin;

    public LandResultInfo getDLandResultAnnounced() {
        return DLandResultAnnounced;
    }

    public void setDLandResultAnnounced(LandResultInfo DLandResultAnnounced) {
        this.DLandResultAnnounced = DLandResultAnnounced;
    }

    public List<LandPay> getDLandResultAnnouncedJoin() {
        return DLandResultAnnouncedJoin;
    }

    public void setDLandResultAnnouncedJoin(List<LandPay> DLandResultAnnouncedJoin) {
        this.DLandResultAnnouncedJoin = DLandResultAnnouncedJoin;
    }
}
