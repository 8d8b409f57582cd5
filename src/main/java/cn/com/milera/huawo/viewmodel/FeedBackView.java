package cn.com.milera.huawo.viewmodel;

/**
 * Adds no methods beyond the shared ViewModelBase callbacks.
 */
public interface FeedBackView extends ViewModelBase {
}
