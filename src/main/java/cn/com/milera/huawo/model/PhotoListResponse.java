/*
 * Types a Response whose payload is a list of Photo objects.
 */
package cn.com.milera.huawo.model;

import java.util.ArrayList;

public class PhotoListResponse extends Response<ArrayList<Photo>> {
}
