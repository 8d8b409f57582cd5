/*
 * Marker contract with no members of its own beyond ViewModelBase.
 */
package cn.com.milera.huawo.viewmodel;

public interface ChangePasswordView extends ViewModelBase {
}
