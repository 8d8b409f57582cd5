/*
 * Drives a notification screen that shows one of two paged lists, general notifications or order
 * notifications, picked once in the constructor from the shared notification type. The url field
 * walks the pages: each successful load stores the response's next link, and refreshNotifications
 * rewinds it to initialUrl and sets isRefreshing so the next page replaces the list instead of
 * extending it. Clicks write the chosen user, drawing, photo or order into the shared app data
 * before the view is asked to navigate.
 */
package cn.com.milera.huawo.presenter.impl;

import cn.com.milera.huawo.data.DataManager;
import cn.com.milera.huawo.data.DrawPadData;
import cn.com.milera.huawo.data.NotificationData;
import cn.com.milera.huawo.data.ViewDrawingData;
import cn.com.milera.huawo.interactor.NotificationListInteractor;
import cn.com.milera.huawo.interactor.OrderInteractor;
import cn.com.milera.huawo.interactor.OrderNotificationListInteractor;
import cn.com.milera.huawo.interactor.callback.GeneralCallback;
import cn.com.milera.huawo.interactor.callback.NotificationListCallback;
import cn.com.milera.huawo.interactor.callback.OrderCallback;
import cn.com.milera.huawo.interactor.callback.OrderNotificationListCallback;
import cn.com.milera.huawo.interactor.impl.NotificationListInteractorImpl;
import cn.com.milera.huawo.interactor.impl.OrderInteractorImpl;
import cn.com.milera.huawo.interactor.impl.OrderNotificationListInteractorImpl;
import cn.com.milera.huawo.internet.NotificationOperator;
import cn.com.milera.huawo.internet.OrderNotificationListOperator;
import cn.com.milera.huawo.model.Notification;
import cn.com.milera.huawo.model.NotificationListResponse;
import cn.com.milera.huawo.model.Order;
import cn.com.milera.huawo.model.OrderNotification;
import cn.com.milera.huawo.model.OrderNotificationListResponse;
import cn.com.milera.huawo.model.User;
import cn.com.milera.huawo.presenter.NotificationPresenter;
import cn.com.milera.huawo.viewmodel.NotificationListView;

import java.util.ArrayList;

public class NotificationPresentImpl extends PresenterImplBase implements NotificationPresenter{

    //attributes
    NotificationListView view;
    /**
     * Busy flag set when a page load, accept or reject starts and cleared in each of their
     * callbacks, so repeated taps while a request is out are ignored.
     */
    boolean  isOperating = false;
    boolean  isInitialLoading;
    /**
     * When true, the next successful page replaces the list through the set methods instead of
     * appending; it stays true after a failed load, so the next success still replaces.
     */
    boolean isRefreshing = false;

    NotificationListInteractor interactor;
    OrderNotificationListInteractor orderNotificationListInteractor;
    OrderInteractor orderInteractor;
    /**
     * 0 means general notifications; any other value selects the order-notification list and its
     * operator's URLs.
     */
    int notificationType;
    /**
     * URL of the next page; null once the response has no next link, after which
     * loadMoreNotifications only flashes the progress indicator.
     */
    String url;
    /**
     * First-page URL built from the current user's id, kept so refreshNotifications can restart
     * paging.
     */
    String initialUrl;



    //constructor
    public NotificationPresentImpl(DataManager dataManager, NotificationListView view){
        this.view = view;
        setView(view);
        setDataManager(dataManager);
        interactor = new NotificationListInteractorImpl(getDataManager());
        registerInteractor(interactor);
        orderNotificationListInteractor = new OrderNotificationListInteractorImpl(getDataManager());
        registerInteractor(orderNotificationListInteractor);
        orderInteractor = new OrderInteractorImpl(getDataManager());
        registerInteractor(orderInteractor);

        notificationType = 0;
        if(getDataManager().getAppData().getNotificationData() != null){
            notificationType =  getDataManager().getAppData().getNotificationData().getNotificationType();
        }

        view.setNotificationType(notificationType);

        if (notificationType == 0) {
            // Requires a current user in the app data; both branches build the first-page URL from
            // that user's id, only through different operators.
            initialUrl = NotificationOperator.getInitialUrl(getDataManager().getAppData().getCurrentUser().getId());
            url = initialUrl;
        } else {
            initialUrl = OrderNotificationListOperator.getInitialUrl(getDataManager().getAppData().getCurrentUser().getId());
            url = initialUrl;
        }

        // check order counts
        if (notificationType == 0) {
            // Only the general screen refreshes the shared notification data, and on success it
            // shows the ordering and unread-order counts taken from the app configuration.
            interactor.updateNotificationData(new GeneralCallback() {
                @Override
                public void onError(int responseCode, String data, String msg) {
                    view.showToastMessage(responseCode, data, msg);
                }

                @Override
                public void onSuccess() {

                    view.setOrderCounts(getDataManager().getAppConfiguration().getOrderingNum());
                    view.setOrderUnreadCounts(getDataManager().getAppConfiguration().getOrderUnReadNum());
                }
            });
        }


    }

    //methods
    @Override
    public void loadMoreNotifications() {
        // Drops the call while another request runs; the flag is set before the progress indicator
        // appears and is cleared on every path below.
        if (!isOperating) {
            isOperating = true;
            view.showProgress();
            // No next page remains, so the progress just shown is hidden at once and the flag
            // released.
            if (url == null) {
                view.hideProgress();
                isOperating = false;
            } else if (notificationType == 0) {

                interactor.getNotificationList(url, new NotificationListCallback() {
                    @Override
                    public void onSuccess(NotificationListResponse notificationListResponse) {
                        if (isRefreshing) {
                            view.setNotificationList((ArrayList<Notification>) notificationListResponse.getResultArray());
                            isRefreshing = false;
                        } else {
                            view.addNotificationList((ArrayList<Notification>) notificationListResponse.getResultArray());
                        }
                        // If getNext returns null, url becomes null and later calls stop at the
                        // null check above.
                        url = notificationListResponse.getNext();
                        view.hideProgress();
                        isOperating = false;
                    }

                    @Override
                    public void onError(int responseCode, String data, String msg) {
                        // A failed page leaves url and isRefreshing unchanged, so the next call
                        // retries the same page.
                        view.hideProgress();
                        isOperating = false;
                    }
                });

            } else {

                orderNotificationListInteractor.getNotificationList(url, new OrderNotificationListCallback() {
                    @Override
                    public void onSuccess(OrderNotificationListResponse notificationListResponse) {
                        if (isRefreshing) {
                            view.setOrderNotificationList((ArrayList<OrderNotification>) notificationListResponse.getResultArray());
                            isRefreshing = false;
                        } else {
                            view.addOrderNotificationList((ArrayList<OrderNotification>) notificationListResponse.getResultArray());
                        }
                        url = notificationListResponse.getNext();
                        view.hideProgress();
                        isOperating = false;
                    }

                    @Override
                    public void onError(int responseCode, String data, String msg) {
                        view.hideProgress();
                        isOperating = false;
                    }
                });

            }

        }

    }

    @Override
    public void refreshNotifications() {
        // Order matters: url and isRefreshing are set first, both list interactors are asked to
        // cancel pending tasks, and clearing isOperating keeps loadMoreNotifications from dropping
        // the reload as busy.
        url = initialUrl;
        isRefreshing = true;
        orderNotificationListInteractor.cancelBackgroundTasks();
        interactor.cancelBackgroundTasks();
        isOperating = false;
        loadMoreNotifications();

    }


    @Override
    public void clickOnNotification(Notification notification) {

        // type 1 opens the sender's profile, types 2, 3, 5 and 6 open the drawing
        switch (notification.getType()) {
            case 1:
                getDataManager().getAppData().setProfileUser(notification.getFrom());
                view.navigateToUser();
                break;
            case 2:
            case 3:
            case 5:
            case 6:
                // The drawing screen gets a fresh ViewDrawingData holding only this notification's
                // drawing.
                ViewDrawingData viewDrawingData = new ViewDrawingData();
                viewDrawingData.setDrawing(notification.getDrawing());
                getDataManager().getAppData().setViewDrawingData(viewDrawingData);
                view.navigateToDrawing();
                break;
            // Any other type, such as 4 or values above 6, is ignored with no navigation.
            default:
                break;
        }

    }

    @Override
    public void clickAvatar(User user) {
        if (user != null && user.getId() > 0) {
            getDataManager().getAppData().setProfileUser(user);
            view.navigateToUser();
        }
    }

    @Override
    public void clickOnOrderBox() {
        // Unread orders are cleared first; the constructor above reads its type from the stored
        // NotificationData, where any nonzero value selects the order list.
        clearOrderUnreadCount();
        getDataManager().getAppData().setNotificationData(new NotificationData(1));
        view.navigateToDeeperNotificationLevel();
    }

    private void clearOrderUnreadCount(){
        // Only writes when the count is positive, so a zero count updates neither the
        // configuration nor the view.
        if (getDataManager().getAppConfiguration().getOrderUnReadNum() > 0) {
            getDataManager().getAppConfiguration().setOrderUnReadNum(0);
            view.setOrderUnreadCounts(0);
        }
    }


    @Override
    public void refreshViews() {

    }

    @Override
    public void acceptOrder(OrderNotification orderNotification) {
        // Shares the busy flag with paging, so an accept is ignored while a page load or another
        // order action runs.
        if (!isOperating) {
            isOperating = true;
            view.showProgress();
            orderInteractor.acceptOrder(orderNotification.getOrderId(), new OrderCallback() {
                @Override
                public void onSuccess(Order order) {
                    // On success the list reloads from the first page, then continueOrder opens
                    // the draw-order screen for this order if it has a photo.
                    isOperating = false;
                    refreshNotifications();
                    continueOrder(orderNotification);
                    view.hideProgress();

                }

                @Override
                public void onError(int responseCode, String data, String msg) {
                    view.showToastMessage(responseCode, data, msg);
                    isOperating = false;
                    view.hideProgress();

                }
            });

        }


    }

    @Override
    public void rejectOrder(int orderId) {
        if (!isOperating) {
            isOperating = true;
            view.showProgress();
            orderInteractor.rejectOrder(orderId, new OrderCallback() {
                @Override
                public void onSuccess(Order order) {
                    refreshNotifications();
                    isOperating = false;
                    view.hideProgress();

                }

                @Override
                public void onError(int responseCode, String data, String msg) {
                    view.showToastMessage(responseCode, data, msg);
                    isOperating = false;
                    view.hideProgress();

                }
            });

        }

    }

    @Override
    public void continueOrder(OrderNotification orderNotification) {
        // Without a photo only a fixed toast is shown; otherwise the draw-order screen gets the
        // photo and order id through DrawPadData, unlike the plain photo chooser, which sets no
        // order id.
        if (orderNotification.getPhoto() == null) {
            view.showToastMessage("照片不存在");
        } else {
            DrawPadData drawPadData = new DrawPadData();
            drawPadData.setPhoto(orderNotification.getPhoto());
            drawPadData.setOrderId(orderNotification.getOrderId());
            getDataManager().getAppData().setDrawPadData(drawPadData);
            view.navigateToDrawOrder();

        }

    }

    @Override
    public void giveUpOrder(int orderId) {
        // Giving up is sent as the same reject call, with the same busy check, reload and
        // messages.
        rejectOrder(orderId);
    }

    @Override
    public void clearData() {

    }
}
