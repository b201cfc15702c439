/*
 * Extends the support-library FileProvider without adding or changing any behaviour.
 */
package com.talmetec.teleyare.classes.common;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
