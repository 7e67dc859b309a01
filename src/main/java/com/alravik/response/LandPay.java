/*
 * Holds one payment term as four text fields with getters and setters only. The times and the
 * amount are strings, so no date or number parsing happens here, and summing terms needs
 * conversion first.
 */
package com.alravik.response;

/**
 * One payment term of a land result announcement.
 */
public class LandPay {
    private String paytime;
    private String paymoney;
    private String plantime;
    private String remark;

    public String getPaytime() {
        return paytime;
    }

    public void setPaytime(String paytime) {
        this.paytime = paytime;
    }

    public String getPaymoney() {
        return paymoney;
    }

    public void setPaymoney(String paymoney) {
        this.paymoney = paymoney;
    }

    public String getPlantime() {
        return plantime;
    }

    public void setPlantime(String plantime) {
        this.plantime = plantime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
