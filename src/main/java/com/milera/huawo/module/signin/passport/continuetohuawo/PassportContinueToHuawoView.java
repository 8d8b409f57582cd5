package com.milera.huawo.module.signin.passport.continuetohuawo;

import com.milera.app.BaseView;

public interface PassportContinueToHuawoView extends BaseView {
    /**
     * 设置提交按钮是否可用
     */
    void setSubmitEnable(boolean enable);

    /**
     * 需要手机号补填
     *
     * @param passportLoginToken passport 登录的 token
     */
    boolean dispatchFixPhone(String passportLoginToken);

    /**
     * 登录成功操作
     *
     * @return 如果当前页面能处理后续的登录成功操作，则返回 true，否则返回 false
     */
    boolean dispatchSignInSuccess();
}
