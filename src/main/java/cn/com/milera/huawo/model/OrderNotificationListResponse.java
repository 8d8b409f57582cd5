/*
 * Types a Response whose payload is a list of OrderNotification objects.
 */
package cn.com.milera.huawo.model;

import java.util.ArrayList;

public class OrderNotificationListResponse extends Response<ArrayList<OrderNotification>> {
}
