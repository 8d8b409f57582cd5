/*
 * Carries a numeric code and a request id string, with no behavior.
 */
package com.milera.huawo.ext.api.entity;

public class Meta {
    public int code;

    public String requestId;
}
