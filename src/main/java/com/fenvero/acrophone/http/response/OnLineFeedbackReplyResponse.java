/*
 * Wraps one OnlineFeedback object under consultreply. The getter returns null until the setter has
 * been called.
 */
package com.fenvero.acrophone.http.response;

public class OnLineFeedbackReplyResponse {

    private OnlineFeedback consultreply;

    public OnlineFeedback getConsultreply() {
        return consultreply;
    }

    public void setConsultreply(OnlineFeedback consultreply) {
        this.consultreply = consultreply;
    }

}
