package com.milera.huawo.module.signin.passport;

import com.milera.app.BaseView;

public interface SignInPassportView extends BaseView {
    void setSubmitEnable(boolean enable);

    String getUsername();

    String getPassword();

    void requestWeixinAuth();

    void requestWeiboAuth();

    void requestQQAuth();

    void openResetView(String phoneOrEmail);

    /**
     * 当此视图无法继续处理用户登录数据时，需要实现方分发到下一步操作：绑定手机号
     *
     * @param token passport 登录的 token
     * @return 如果当前页面能处理 token 后续的操作，则返回 true，否则返回 false
     */
    boolean dispatchFixPhone(String token);

    /**
     * Called after the huawo session is stored. Return true if this page handles what follows.
     */
    boolean dispatchSignInSuccess();
}
