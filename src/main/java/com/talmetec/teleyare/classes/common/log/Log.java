/*
 * Wraps android.util.Log so that each instance writes under its own tag and can be silenced. The
 * setters return this, so the tag and the switch can be set in one chained expression.
 */
package com.talmetec.teleyare.classes.common.log;

public class Log {
    /**
     * Passed as the tag on every call, and null until setLogPrefix is called.
     */
    protected String logPrefix;
    protected boolean logEnable = true;

    //--------------------------------------------------------------
    public void info(String string) {
        if (this.logEnable) {
            android.util.Log.i(this.logPrefix, string);
        }
    }


    //--------------------------------------------------------------
    public void error(String string) {
        if (this.logEnable) {
            android.util.Log.e(this.logPrefix, string);
        }
    }

    //--------------------------------------------------------------
    public void danger(String string) {
        if (this.logEnable) {
            // Despite the method's name, this writes at debug level.
            android.util.Log.d(this.logPrefix, string);
        }
    }


    //--------------------------------------------------------------
    public void exception(Exception e) {
        if (e == null)
            return;

        // The stack trace is printed whether or not logEnable is set; a null exception is ignored.
        e.printStackTrace();
    }


    //--------------------------------------------------------------
    public Log setLogEnable(boolean enable) {
        this.logEnable = enable;
        return this;
    }


    //--------------------------------------------------------------
    public Log setLogPrefix(String logPrefix) {

        this.logPrefix = logPrefix;

        return this;
    }

}
