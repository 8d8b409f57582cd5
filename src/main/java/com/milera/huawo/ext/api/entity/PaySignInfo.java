/*
 * Plain data holder for a sign value of any type plus thirdWay.
 */
package com.milera.huawo.ext.api.entity;

public class PaySignInfo {

    public Object sign;
    public int thirdWay;

}
