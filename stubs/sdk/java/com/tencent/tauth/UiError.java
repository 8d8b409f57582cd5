// Stand-in for the QQ SDK's UiError (com.tencent.tauth): the error a QQ request reports. Replaces
// the QQ sign-in and share SDK, which needs the QQ app.
package com.tencent.tauth;

public class UiError {

    public int errorCode;
    public String errorMessage;

    public UiError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }
}
