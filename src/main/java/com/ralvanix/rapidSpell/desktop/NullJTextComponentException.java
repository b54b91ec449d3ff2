package com.ralvanix.rapidSpell.desktop;

/**
 * This exception is thrown when a JTextComponent has not been set.
 */
public class NullJTextComponentException extends Exception
{
    /**
     * Package-private constructors, so only this package can create the exception.
     */
    NullJTextComponentException()
    {
    }

    NullJTextComponentException(String mesg)
    {
        super(mesg);
    }
}
