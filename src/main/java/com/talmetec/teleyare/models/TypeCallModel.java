/*
 * Plain mutable holder for a call type: a numeric id, a subject, a description and an integer
 * typeCallResId. All fields stay at their defaults until their setters run.
 */
package com.talmetec.teleyare.models;

public class TypeCallModel {

    private int typeId;
    private String typeCallSubject;
    private String typeCallDesc;
    /**
     * Stays 0 until setTypeCallResId is called.
     */
    private int typeCallResId;

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeCallSubject() {
        return typeCallSubject;
    }

    public void setTypeCallSubject(String typeCallSubject) {
        this.typeCallSubject = typeCallSubject;
    }

    public String getTypeCallDesc() {
        return typeCallDesc;
    }

    public void setTypeCallDesc(String typeCallDesc) {
        this.typeCallDesc = typeCallDesc;
    }

    public int getTypeCallResId() {
        return typeCallResId;
    }

    public void setTypeCallResId(int typeCallResId) {
        this.typeCallResId = typeCallResId;
    }
}
