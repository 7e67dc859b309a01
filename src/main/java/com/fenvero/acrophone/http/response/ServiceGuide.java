/*
 * Carries the details of one service guide as thirty-seven uppercase String fields, each with only
 * a setter and a getter. Every value is kept as text, including ones described as counts, time
 * limits or yes/no answers. The class does no parsing or checking, so a caller must convert values
 * and handle null itself. Setters store the given reference as is, and a field never set reads as
 * null.
 */
package com.fenvero.acrophone.http.response;

public class ServiceGuide {

    //业务id
    private String ID;
    //业务名称
    private String SXZXNAME;
    //部门id
    private String DEPTID;
    //部门名称
    private String DEPTNAME;
    //许可证信息
    private String XZXK;
    //特殊条件
    private String SPTJ;
    //申请材料
    private String SQCL;
    //申请程序
    private String SPCX;
    //网络办理流程
    private String WLBLLC;
    //法定时限
    private String LIMITDAYS;
    //承诺时间
    private String CJWTJD;
    //法律文书或证书名称
    private String LAWPRODUCE;
    //跑动次数
    private String WINDOWS;
    //受理部门名称
    private String SPSLJGMC;
    //到办事大厅现场递交材料跑动次数(该办事指南中)
    private String WINDOWSVAL;
    //办理时间及地点
    private String BLSJDETAILS;
    //服务对象
    private String BSDX;
    //是否能变更登陆
    private String ISCHANGE;
    //行政事业性收费
    private String CHARGE;
    //是否有约见
    private String SFYJ;
    //咨询与投诉方式
    private String ZXYTXFX;
    //投诉方式
    private String TXFX;
    //行政事业性收费依据
    private String XZSSJXZFYFX;
    //行政审批事项类型
    private String SPEPRMFLAG;
    //是否有收费依据
    private String SPEPRMFLAGSFSF;
    //特殊环节衔接
    private String TSHJYJ;
    //承诺办理条件和期限
    private String BYZDA;
    //许可时限
    private String LIMITTIME;
    //实施责任部门
    private String FDSXDW;
    //许可时限单位
    private String LIMITUNIT;
    //设定依据
    private String QLLY;
    //办理类型
    private String BZLX;
    //许可数量
    private String XKSL;
    //网上申报网址
    private String WSSBADDRESS;
    /**
     * Handled like every other field here: plain text with no format enforced, read and written
     * only through setPUBLICSITE and getPUBLICSITE.
     */
    private String PUBLICSITE;
    //办理程序
    private String BLCX;
    //能否受理
    private String NSHNJ;

    /**
     * Setters come before their getters here, unlike in AccidentList and Event. Each setter
     * replaces the field outright, so passing null clears it.
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    /**
     * Returns the identifier text as stored. An unset guide yields null, so use it as a key only
     * after a null check.
     */
    public String getID() {
        return ID;
    }

    public void setSXZXNAME(String SXZXNAME) {
        this.SXZXNAME = SXZXNAME;
    }

    public String getSXZXNAME() {
        return SXZXNAME;
    }

    public void setDEPTID(String DEPTID) {
        this.DEPTID = DEPTID;
    }

    /**
     * Department id and department name are independent fields. Nothing keeps them consistent, so
     * setting one does not update the other.
     */
    public String getDEPTID() {
        return DEPTID;
    }

    public void setDEPTNAME(String DEPTNAME) {
        this.DEPTNAME = DEPTNAME;
    }

    public String getDEPTNAME() {
        return DEPTNAME;
    }

    public void setXZXK(String XZXK) {
        this.XZXK = XZXK;
    }

    public String getXZXK() {
        return XZXK;
    }

    public void setSPTJ(String SPTJ) {
        this.SPTJ = SPTJ;
    }

    public String getSPTJ() {
        return SPTJ;
    }

    public void setSQCL(String SQCL) {
        this.SQCL = SQCL;
    }

    public String getSQCL() {
        return SQCL;
    }

    public void setSPCX(String SPCX) {
        this.SPCX = SPCX;
    }

    public String getSPCX() {
        return SPCX;
    }

    public void setWLBLLC(String WLBLLC) {
        this.WLBLLC = WLBLLC;
    }

    public String getWLBLLC() {
        return WLBLLC;
    }

    /**
     * Stored as text even though it is a day limit. A caller doing arithmetic must parse it and
     * handle null or non-numeric values.
     */
    public void setLIMITDAYS(String LIMITDAYS) {
        this.LIMITDAYS = LIMITDAYS;
    }

    public String getLIMITDAYS() {
        return LIMITDAYS;
    }

    public void setCJWTJD(String CJWTJD) {
        this.CJWTJD = CJWTJD;
    }

    public String getCJWTJD() {
        return CJWTJD;
    }

    public void setLAWPRODUCE(String LAWPRODUCE) {
        this.LAWPRODUCE = LAWPRODUCE;
    }

    public String getLAWPRODUCE() {
        return LAWPRODUCE;
    }

    /**
     * This count is also kept as text. WINDOWSVAL holds a separate count in its own field, and
     * neither is derived from the other here.
     */
    public void setWINDOWS(String WINDOWS) {
        this.WINDOWS = WINDOWS;
    }

    public String getWINDOWS() {
        return WINDOWS;
    }

    public void setSPSLJGMC(String SPSLJGMC) {
        this.SPSLJGMC = SPSLJGMC;
    }

    public String getSPSLJGMC() {
        return SPSLJGMC;
    }

    public void setWINDOWSVAL(String WINDOWSVAL) {
        this.WINDOWSVAL = WINDOWSVAL;
    }

    public String getWINDOWSVAL() {
        return WINDOWSVAL;
    }

    public void setBLSJDETAILS(String BLSJDETAILS) {
        this.BLSJDETAILS = BLSJDETAILS;
    }

    public String getBLSJDETAILS() {
        return BLSJDETAILS;
    }

    public void setBSDX(String BSDX) {
        this.BSDX = BSDX;
    }

    public String getBSDX() {
        return BSDX;
    }

    /**
     * Yes/no style fields such as this one, SFYJ and SPEPRMFLAGSFSF are strings, not booleans.
     * Callers compare text and must treat null as a distinct case.
     */
    public void setISCHANGE(String ISCHANGE) {
        this.ISCHANGE = ISCHANGE;
    }

    public String getISCHANGE() {
        return ISCHANGE;
    }

    public void setCHARGE(String CHARGE) {
        this.CHARGE = CHARGE;
    }

    public String getCHARGE() {
        return CHARGE;
    }

    public void setSFYJ(String SFYJ) {
        this.SFYJ = SFYJ;
    }

    public String getSFYJ() {
        return SFYJ;
    }

    public void setZXYTXFX(String ZXYTXFX) {
        this.ZXYTXFX = ZXYTXFX;
    }

    public String getZXYTXFX() {
        return ZXYTXFX;
    }

    public void setTXFX(String TXFX) {
        this.TXFX = TXFX;
    }

    public String getTXFX() {
        return TXFX;
    }

    public void setXZSSJXZFYFX(String XZSSJXZFYFX) {
        this.XZSSJXZFYFX = XZSSJXZFYFX;
    }

    public String getXZSSJXZFYFX() {
        return XZSSJXZFYFX;
    }

    /**
     * A type code kept as text. Its possible values are not listed in this class, so comparisons
     * must match whatever text was set.
     */
    public void setSPEPRMFLAG(String SPEPRMFLAG) {
        this.SPEPRMFLAG = SPEPRMFLAG;
    }

    public String getSPEPRMFLAG() {
        return SPEPRMFLAG;
    }

    public void setSPEPRMFLAGSFSF(String SPEPRMFLAGSFSF) {
        this.SPEPRMFLAGSFSF = SPEPRMFLAGSFSF;
    }

    public String getSPEPRMFLAGSFSF() {
        return SPEPRMFLAGSFSF;
    }

    public void setTSHJYJ(String TSHJYJ) {
        this.TSHJYJ = TSHJYJ;
    }

    public String getTSHJYJ() {
        return TSHJYJ;
    }

    public void setBYZDA(String BYZDA) {
        this.BYZDA = BYZDA;
    }

    public String getBYZDA() {
        return BYZDA;
    }

    /**
     * The amount and its unit live in separate fields, LIMITTIME and LIMITUNIT. A display that
     * shows one without the other loses meaning, and neither setter checks that both are set.
     */
    public void setLIMITTIME(String LIMITTIME) {
        this.LIMITTIME = LIMITTIME;
    }

    public String getLIMITTIME() {
        return LIMITTIME;
    }

    public void setFDSXDW(String FDSXDW) {
        this.FDSXDW = FDSXDW;
    }

    public String getFDSXDW() {
        return FDSXDW;
    }

    public void setLIMITUNIT(String LIMITUNIT) {
        this.LIMITUNIT = LIMITUNIT;
    }

    public String getLIMITUNIT() {
        return LIMITUNIT;
    }

    public void setQLLY(String QLLY) {
        this.QLLY = QLLY;
    }

    public String getQLLY() {
        return QLLY;
    }

    public void setBZLX(String BZLX) {
        this.BZLX = BZLX;
    }

    public String getBZLX() {
        return BZLX;
    }

    public void setXKSL(String XKSL) {
        this.XKSL = XKSL;
    }

    public String getXKSL() {
        return XKSL;
    }

    /**
     * Holds an address as plain text. Nothing here checks that it is well formed before a caller
     * uses it.
     */
    public void setWSSBADDRESS(String WSSBADDRESS) {
        this.WSSBADDRESS = WSSBADDRESS;
    }

    public String getWSSBADDRESS() {
        return WSSBADDRESS;
    }

    public void setPUBLICSITE(String PUBLICSITE) {
        this.PUBLICSITE = PUBLICSITE;
    }

    public String getPUBLICSITE() {
        return PUBLICSITE;
    }

    public void setBLCX(String BLCX) {
        this.BLCX = BLCX;
    }

    public String getBLCX() {
        return BLCX;
    }

    /**
     * The last field in the class, stored as text like the other answer fields and null when never
     * set.
     */
    public void setNSHNJ(String NSHNJ) {
        this.NSHNJ = NSHNJ;
    }

    public String getNSHNJ() {
        return NSHNJ;
    }

}
