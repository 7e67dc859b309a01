/*
 * Carries a list of OnlineFeedback items. The list is stored and returned by reference and is null
 * until set.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class OnLineFeedbackResponse {

    private List<OnlineFeedback> list;

    public List<OnlineFeedback> getList() {
        return list;
    }

    public void setList(List<OnlineFeedback> list) {
        this.list = list;
    }

}
