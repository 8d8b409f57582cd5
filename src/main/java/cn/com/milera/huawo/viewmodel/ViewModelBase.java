/*
 * Base callbacks shared by every view contract in this package except BottomDialogView: toasts,
 * alerts, progress, closing the view and ending a refresh.
 */
package cn.com.milera.huawo.viewmodel;

public interface ViewModelBase {

    void showToastMessage(String msg);

    /**
     * This overload adds a numeric code and a title to the message.
     */
    void showToastMessage(int code, String title, String message);

    void showAlertMessage(String header, String message);

    void hideProgress();

    void showProgress();

    void finishThisView();

    void refreshComplete();
}
