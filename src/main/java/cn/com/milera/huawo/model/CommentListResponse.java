/*
 * Types a Response whose payload is a list of Comment objects.
 */
package cn.com.milera.huawo.model;

import java.util.ArrayList;

public class CommentListResponse extends Response<ArrayList<Comment>> {
}
