/*
 * Lists what the presenter calls on its screen: the show methods fill the rows, the start methods
 * open pickers, the loading methods block input, and dispatchBack closes the screen.
 */
package com.milera.huawo.module.profileeditor;

import com.milera.app.BaseView;

public interface ProfileEditorView extends BaseView {

    boolean dispatchBack();

    void showAvatar(String avatarUrl);

    void showUsername(String username);

    void showAddr(String addr);

    void showSex(String sex);

    void showSignature(String signature);

    void startAvatarPhotoPicker();

    void showLoadingDialog(String message);

    void hideLoadingDialog();

    void startUsernamePicker(String username);

    void startSexPicker(int gender);

    void startAddrPicker();

    void startSignaturePicker(String signature);

}
