// Stand-in for the QQ SDK's IUiListener (com.tencent.tauth): the listener a QQ request answers.
// Replaces the QQ sign-in and share SDK, which needs the QQ app.
package com.tencent.tauth;

public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
