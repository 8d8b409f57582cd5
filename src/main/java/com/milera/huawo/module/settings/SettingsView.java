/*
 * Contract through which the presenter drives the screen: switch getters and setters, text
 * previews, dialogs and navigation. dispatchBack performs the real back step once the presenter's
 * click gate has passed.
 */
package com.milera.huawo.module.settings;

import com.milera.app.BaseView;

public interface SettingsView extends BaseView {

    public boolean isPushOn();

    public void setPushOn(boolean on);

    public boolean isImOn();

    public void setImOn(boolean on);

    public void openFeedbackView();

    public void openWeb(String url);

    public void openMarket();

    public void showCacheSizePreview(String cacheSize);

    public void showResetPasswordDialog();

    /**
     * Takes the raw total; the implementation divides it by 100 for display and hides negative
     * values.
     */
    public void showBalance(int balanceTotal);

    public void openBalanceView();

    public void showSettingsAppInfo(String info);

    public void openSignView();

    /**
     * The activity's implementation always returns true.
     */
    public boolean dispatchBack();

}
