/*
 * Pairs a first and a last comment as single objects, as OrderNotice uses them.
 */
package com.milera.huawo.ext.api.entity;

public class CommentsStruct2 {
    public Comment first;
    public Comment last;
}
