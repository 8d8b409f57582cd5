/*
 * Carries a single badge count as a public int, with no validation or behavior.
 */
package com.milera.huawo.ext.api.entity;

public class BadgeResponse {
    public int badge;
}
