package com.ixtenor.acommon.lang;

/**
 * Thrown when the object a piece of work belongs to is gone; not an error worth showing.
 */
public class NotAvailableException extends RuntimeException {

    public NotAvailableException(String message) {
        super(message);
    }

}
