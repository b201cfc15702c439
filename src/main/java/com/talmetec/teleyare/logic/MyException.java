/*
 * Wraps another exception and reports that exception's message as its own.
 */
package com.talmetec.teleyare.logic;

public class MyException extends Exception
{
    private final Exception e;

    public MyException (Exception e)
    {
        this.e = e;
    }

    @Override
    public String getMessage ()
    {
        return e.getMessage ();
    }
}
