package com.talmetec.teleyare.models;

/**
 * A gender choice of the sign-up spinner: the text shown and the value sent (0 unknown, 1 male,
 * 2 female).
 */
public class GenderModel {
    private final String mName;
    private final int mValue;

    public GenderModel(String name, int value) {
        mName = name;
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }

    @Override
    public String toString() {
        return mName;
    }
}
