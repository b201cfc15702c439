/*
 * Declares the Network class in the util package with no members.
 */
package com.talmetec.teleyare.core.util;

public class Network {
}
