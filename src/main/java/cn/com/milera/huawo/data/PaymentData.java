/*
 * Groups the three inputs of a payment: the User being ordered from, the Photo being ordered and
 * an integer price. The no-argument constructor leaves both references null and the price at zero
 * until the setters run.
 */
package cn.com.milera.huawo.data;

import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.model.RequestBaseObj;
import cn.com.milera.huawo.model.User;

public class PaymentData extends RequestBaseObj {
    User orderingFromUser;
    Photo orderingPhoto;
    int price;


    public PaymentData() {
    }


    public User getOrderingFromUser() {
        return orderingFromUser;
    }

    public void setOrderingFromUser(User orderingFromUser) {
        this.orderingFromUser = orderingFromUser;
    }

    public Photo getOrderingPhoto() {
        return orderingPhoto;
    }

    public void setOrderingPhoto(Photo orderingPhoto) {
        this.orderingPhoto = orderingPhoto;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
