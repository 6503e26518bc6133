package com.sellefen.cysafen.cli;

/**
 * Class for XQuery rule parsing exceptions.
 * 
 */
public class XQueryValidationRuleParsingException
                extends Exception
{
    /**
     * Fixed value, so serialized instances stay compatible as long as the fields do not change.
     */
    private static final long serialVersionUID = -2348384542019242457L;
    
    /**
     * Constructor.
     * 
     * @param message The detail message
     */
    public XQueryValidationRuleParsingException(String message)
    {
        super( message );
    }

    /**
     * Constructor.
     * 
     * @param message The detail message
     * @param t The cause
     */
    public XQueryValidationRuleParsingException(String message, Throwable t)
    {
        // The cause is kept so that getCause() exposes the underlying IOException.
        super( message, t );
    }
}
