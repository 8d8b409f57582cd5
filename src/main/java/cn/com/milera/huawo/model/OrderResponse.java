/*
 * Accepts an order under either the JSON key "order" or the key "item".
 */
package cn.com.milera.huawo.model;

import com.google.gson.annotations.SerializedName;

public class OrderResponse extends ResponseBase {
    @SerializedName("order")
    Order order;

    @SerializedName("item")
    Order itemOrder_;

    public Order getOrder() {
        // Prefers "order" and falls back to "item", so a body with only "item" still yields its
        // order.
        return order == null ? itemOrder_ : order;
    }

    public void setOrder(Order order) {
        // Both fields are written, so getOrder returns the same value whichever key a later parse
        // used.
        this.order = order;
        this.itemOrder_ = order;
    }
}
