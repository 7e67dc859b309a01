/*
 * Holds a current step number and a section string. currentStep reads as 0 and section as null
 * until their setters are called.
 */
package com.fenvero.acrophone.http.response;

public class PstepInfo {
    private int currentStep;

    private String section;


    public int getCurrentStep() {
        return currentStep;
    }

    public void setCurrentStep(int currentStep) {
        this.currentStep = currentStep;
    }

    public String getSection() {
        return section;
    }

    public void setSection(String section) {
        this.section = section;
    }
}
