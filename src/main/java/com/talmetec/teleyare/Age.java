/*
 * Plain holder type with one private int field and no accessors.
 */
package com.talmetec.teleyare;

public class Age {

    private int age ;
}
