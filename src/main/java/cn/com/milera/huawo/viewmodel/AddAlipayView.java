/*
 * Marker view contract that adds nothing beyond the shared ViewModelBase callbacks.
 */
package cn.com.milera.huawo.viewmodel;

public interface AddAlipayView extends ViewModelBase {
}
