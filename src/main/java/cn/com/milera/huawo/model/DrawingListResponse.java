/*
 * Types a Response whose payload is a list of Drawing objects.
 */
package cn.com.milera.huawo.model;

import java.util.ArrayList;

public class DrawingListResponse extends Response<ArrayList<Drawing>> {

}
