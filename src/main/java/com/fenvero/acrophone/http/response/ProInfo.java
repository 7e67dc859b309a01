/*
 * Serializable bean of one project's details: its name, location and time, the five units taking
 * part, a contact person with telephone, and the design drawing paths. Every instance field is a
 * String with a plain getter and setter, so nothing is checked, trimmed or converted on the way in
 * or out.
 */
package com.fenvero.acrophone.http.response;

import java.io.Serializable;

/**
 * Project details; designDrawing is a ","-separated list of file paths.
 */
public class ProInfo implements Serializable {
    /**
     * Fixed at 1 so Java serialization keeps accepting stored or passed instances while the field
     * set stays compatible; changing it makes older serialized forms unreadable.
     */
    private static final long serialVersionUID = 1L;

    private String pname;
    private String location;
    /**
     * Kept as the text it was set with; nothing here parses it as a date.
     */
    private String time;
    //建设单位
    private String buildingUnit;
    //施工单位
    private String constructionUnit;
    //设计单位
    private String designUnit;
    //勘探单位
    private String explorationUnit;
    //监理单位
    private String supervisionUnit;
    private String contact;
    private String telephone;
    /**
     * Held joined; getDesignDrawing returns the whole string unchanged, so each caller splits it
     * on "," itself and must handle null.
     */
    private String designDrawing;

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getBuildingUnit() {
        return buildingUnit;
    }

    public void setBuildingUnit(String buildingUnit) {
        this.buildingUnit = buildingUnit;
    }

    public String getConstructionUnit() {
        return constructionUnit;
    }

    public void setConstructionUnit(String constructionUnit) {
        this.constructionUnit = constructionUnit;
    }

    public String getDesignUnit() {
        return designUnit;
    }

    public void setDesignUnit(String designUnit) {
        this.designUnit = designUnit;
    }

    public String getExplorationUnit() {
        return explorationUnit;
    }

    public void setExplorationUnit(String explorationUnit) {
        this.explorationUnit = explorationUnit;
    }

    public String getSupervisionUnit() {
        return supervisionUnit;
    }

    public void setSupervisionUnit(String supervisionUnit) {
        this.supervisionUnit = supervisionUnit;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public String getDesignDrawing() {
        return designDrawing;
    }

    public void setDesignDrawing(String designDrawing) {
        this.designDrawing = designDrawing;
    }
}
