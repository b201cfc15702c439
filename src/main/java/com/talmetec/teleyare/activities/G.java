/*
 * Empty subclass of Global that adds no members of its own.
 */
package com.talmetec.teleyare.activities;

public class G extends Global {
}
