/*
 * Holds progress state: the current section and step, a pass flag for the section, the steps
 * already taken in it, a finish flag, a ProInfo and a list of TaskInfo. Fields are plain values
 * set and read through accessors with no checks. Int fields read 0 and the others read null until
 * set.
 */
package com.fenvero.acrophone.http.response;

import java.util.List;

public class QualityData1 {

    /**
     * 当前板块
     */
    private String section;
    /**
     * 当前环节
     */
    private int currentStep;
    /**
     * 当前环节所在模块 是否通过
     */
    private String sectionPassFlag;
    /**
     * 当前模块下已走环节
     */
    private List<String> currentStepListInSection;
    /**
     * An integer flag with no named values here; it reads 0 when never set.
     */
    private int flagFinsh;
    private ProInfo proInfo;
    /**
     * Stored and returned by reference, so edits through the getter change this object's list.
     */
    private List<TaskInfo> taskInfoList;

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public int getFlagFinsh() {
        return flagFinsh;
    }

    public void setFlagFinsh(int flagFinsh) {
        this.flagFinsh = flagFinsh;
    }

    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public ProInfo getProInfo() {
        return proInfo;
    }

    public void setProInfo(ProInfo proInfo) {
        this.proInfo = proInfo;
    }

    public List<TaskInfo> getTaskInfoList() {
        return taskInfoList;
    }

    public void setTaskInfoList(List<TaskInfo> taskInfoList) {
        this.taskInfoList = taskInfoList;
    }

    public String getSectionPassFlag() {
        return sectionPassFlag;
    }

    public void setSectionPassFlag(String sectionPassFlag) {
        this.sectionPassFlag = sectionPassFlag;
    }

    public List<String> getCurrentStepListInSection() {
        return currentStepListInSection;
    }

    public void setCurrentStepListInSection(List<String> currentStepListInSection) {
        this.currentStepListInSection = currentStepListInSection;
    }

    /**
     * Prints only currentStep, proInfo and taskInfoList. section, sectionPassFlag,
     * currentStepListInSection and flagFinsh do not appear, so log output alone cannot show them.
     * A null proInfo or list prints as null.
     */
    @Override
    public String toString() {
        return "QualityData1{" +
                "currentStep=" + currentStep +
                ", proInfo=" + proInfo +
                ", taskInfoList=" + taskInfoList +
                '}';
    }
}
