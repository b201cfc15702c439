/*
 * Holds one private boolean flag with no accessors or behaviour.
 */
package com.talmetec.teleyare.classes;

public class Credit {
    private boolean credit;
}
