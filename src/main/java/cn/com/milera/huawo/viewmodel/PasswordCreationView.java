/*
 * Password creation screen with a single callback that signals creation finished.
 */
package cn.com.milera.huawo.viewmodel;

public interface PasswordCreationView extends ViewModelBase {
    void passwordCreated();

}
