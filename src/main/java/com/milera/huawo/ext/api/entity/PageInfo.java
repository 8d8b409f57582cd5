/*
 * Plain data holder pairing a page id with a page type.
 */
package com.milera.huawo.ext.api.entity;

public class PageInfo {

    public int pageId;
    public int pageType;

}
