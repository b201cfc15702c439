/*
 * Keeps a user's uuid, name, family, email, gender type, credit and user types in private fields.
 */
package com.talmetec.teleyare.classes.common.auth.Model;

import java.util.ArrayList;

public class Auth {

    private String uuid;
    private String name;
    private String family;
    private String email;
    private int genderType;
    private String credit;
    private ArrayList<String> userTypes;
}
