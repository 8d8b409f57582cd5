/*
 * Plain data holder linking an id to a photoId.
 */
package com.milera.huawo.ext.api.entity;

public class PlayInfo {

    public int id;
    public int photoId;

}
