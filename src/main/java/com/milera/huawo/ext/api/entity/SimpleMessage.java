/*
 * Plain holder for a single message string.
 */
package com.milera.huawo.ext.api.entity;

public class SimpleMessage {

    public String message;

}
