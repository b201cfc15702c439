/*
 * Is itself a Log and also owns a separate Log whose prefix is the runtime class name.
 */
package com.talmetec.teleyare.core;

import com.talmetec.teleyare.classes.common.log.Log;

public class BaseClass extends Log {

    public Log log;

    public BaseClass() {
        log = new Log();
        log.setLogPrefix(getClass().getName());
    }
}
