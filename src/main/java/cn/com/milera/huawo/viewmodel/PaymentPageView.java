/*
 * Payment page callbacks: the price, the source photo, the user being ordered from and the rules
 * text are pushed in, and changes in paying state are signalled.
 */
package cn.com.milera.huawo.viewmodel;

import cn.com.milera.huawo.model.Photo;
import cn.com.milera.huawo.model.User;

public interface PaymentPageView extends ViewModelBase {
    void setPrice(int price);

    void setPhotoView(Photo sourcePhoto);

    void setOrderingFromUser(User orderingFromUser);

    void showPaying();

    /**
     * The order string is produced elsewhere and only passed to the view here.
     */
    void startPayingByAlipay(String orderString);

    void showOrderPayedView();

    void cancelPaying();

    void setPaymentRules(String rules);
}
