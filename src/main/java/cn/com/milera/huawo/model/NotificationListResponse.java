/*
 * Types a Response whose payload is a list of Notification objects.
 */
package cn.com.milera.huawo.model;

import java.util.ArrayList;

public class NotificationListResponse extends Response<ArrayList<Notification>> {
}
