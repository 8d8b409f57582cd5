/*
 * Types a Response whose payload is a list of User objects.
 */
package cn.com.milera.huawo.model;

import java.util.ArrayList;

public class UserListResponse extends Response<ArrayList<User>> {
}
