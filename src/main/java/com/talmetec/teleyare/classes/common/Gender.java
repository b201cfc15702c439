package com.talmetec.teleyare.classes.common;

/**
 * The user's gender with the code the server uses (0 unknown, 1 male, 2 female, as in the
 * sign-up form).
 */
public enum Gender {
    UNKNOWN(0),
    MALE(1),
    FEMALE(2);

    private final int mCode;

    Gender(int code) {
        mCode = code;
    }

    public int code() {
        return mCode;
    }
}
