/*
 * Carries one service matter as fourteen uppercase String fields, each with a setter followed by a
 * getter and no other logic. Values such as the time limit, its unit, the version and the
 * electronic-form flag stay text. Any numeric or yes/no use needs parsing by the caller, and unset
 * fields read as null.
 */
package com.fenvero.acrophone.http.response;

public class ServiceMatter {

    //id
    private String ID;
    //大版块id
    private String LARGEITEMID;
    //小版块id
    private String SMALLITEMID;
    //业务名称
    private String SXZXNAME;
    //版本号
    private String ITEMVERSION;
    //办理时限
    private String ITEMLIMITTIME;
    //办理时限类型
    private String ITEMLIMITUNIT;
    //定制id
    private String REGIONID;
    //部门id
    private String DEPTID;
    //部门名称
    private String DEPTNAME;
    //法人地址
    private String LAWADDR;
    //实际地址
    private String REALADDR;
    //许可证信息
    private String XZXK;
    //是否有电子化表单
    private String SFYDSB;

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getID() {
        return ID;
    }

    /**
     * The large and small board ids are separate fields. Nothing here checks that the small one
     * belongs to the large one.
     */
    public void setLARGEITEMID(String LARGEITEMID) {
        this.LARGEITEMID = LARGEITEMID;
    }

    public String getLARGEITEMID() {
        return LARGEITEMID;
    }

    public void setSMALLITEMID(String SMALLITEMID) {
        this.SMALLITEMID = SMALLITEMID;
    }

    public String getSMALLITEMID() {
        return SMALLITEMID;
    }

    public void setSXZXNAME(String SXZXNAME) {
        this.SXZXNAME = SXZXNAME;
    }

    public String getSXZXNAME() {
        return SXZXNAME;
    }

    public void setITEMVERSION(String ITEMVERSION) {
        this.ITEMVERSION = ITEMVERSION;
    }

    public String getITEMVERSION() {
        return ITEMVERSION;
    }

    /**
     * The amount of the time limit. Read it together with ITEMLIMITUNIT, since the number alone
     * does not say which unit applies.
     */
    public void setITEMLIMITTIME(String ITEMLIMITTIME) {
        this.ITEMLIMITTIME = ITEMLIMITTIME;
    }

    public String getITEMLIMITTIME() {
        return ITEMLIMITTIME;
    }

    public void setITEMLIMITUNIT(String ITEMLIMITUNIT) {
        this.ITEMLIMITUNIT = ITEMLIMITUNIT;
    }

    public String getITEMLIMITUNIT() {
        return ITEMLIMITUNIT;
    }

    public void setREGIONID(String REGIONID) {
        this.REGIONID = REGIONID;
    }

    public String getREGIONID() {
        return REGIONID;
    }

    public void setDEPTID(String DEPTID) {
        this.DEPTID = DEPTID;
    }

    public String getDEPTID() {
        return DEPTID;
    }

    public void setDEPTNAME(String DEPTNAME) {
        this.DEPTNAME = DEPTNAME;
    }

    public String getDEPTNAME() {
        return DEPTNAME;
    }

    /**
     * The two addresses, LAWADDR and REALADDR, are kept apart and may differ. Neither is copied
     * into the other when one is set.
     */
    public void setLAWADDR(String LAWADDR) {
        this.LAWADDR = LAWADDR;
    }

    public String getLAWADDR() {
        return LAWADDR;
    }

    public void setREALADDR(String REALADDR) {
        this.REALADDR = REALADDR;
    }

    public String getREALADDR() {
        return REALADDR;
    }

    public void setXZXK(String XZXK) {
        this.XZXK = XZXK;
    }

    public String getXZXK() {
        return XZXK;
    }

    /**
     * A flag kept as a string rather than a boolean, so the caller must handle null and any
     * unexpected text.
     */
    public void setSFYDSB(String SFYDSB) {
        this.SFYDSB = SFYDSB;
    }

    public String getSFYDSB() {
        return SFYDSB;
    }
}
