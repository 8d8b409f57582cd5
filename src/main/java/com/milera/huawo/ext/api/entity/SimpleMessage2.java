/*
 * Message holder that may also carry an error with a title and a message.
 */
package com.milera.huawo.ext.api.entity;

public class SimpleMessage2 {

    public String message;
    public Err err;

    public static class Err {
        public String title;
        public String message;
    }

}
