/*
 * Checked exception that carries only a caller-supplied message.
 */
package com.sellefen.cysafen.impl;

public class InadequateChildAdoptionException extends Exception {
    private static final long serialVersionUID = 8439846434864366312L;

    public InadequateChildAdoptionException( String message ) {
        super( message );
    }
}
