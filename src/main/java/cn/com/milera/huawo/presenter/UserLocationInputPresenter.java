/*
 * Declares uploading a location as province, city and district.
 */
package cn.com.milera.huawo.presenter;

public interface UserLocationInputPresenter extends PresenterBase {
    void uploadUserLocation(String province, String city, String district);
}
