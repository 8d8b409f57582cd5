/*
 * Lets a view expose the View used as its bottom menu; unlike the other contracts in this package,
 * it does not extend ViewModelBase.
 */
package cn.com.milera.huawo.viewmodel;

import android.view.View;

public interface BottomDialogView {
    View getBottomMenu();
}
