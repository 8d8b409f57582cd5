/*
 * Unchecked exception whose message ToastUtil shows to the user unchanged.
 */
package com.milera.app;

public class SimpleMessageException extends RuntimeException {

    public SimpleMessageException(String message) {
        super(message);
    }

}
