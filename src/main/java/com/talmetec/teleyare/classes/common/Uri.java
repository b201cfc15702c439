/*
 * Declares a class that has no fields, methods or behaviour of its own.
 */
package com.talmetec.teleyare.classes.common;

public class Uri {
}
