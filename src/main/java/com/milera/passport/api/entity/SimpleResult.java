/*
 * The reply of calls that carry only a success flag and a message.
 */
package com.milera.passport.api.entity;

public class SimpleResult {
    public boolean result;
    public String msg;
}
