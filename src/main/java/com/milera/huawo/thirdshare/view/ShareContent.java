/*
 * Supplies what the share dialog sends; isOk decides whether sharing proceeds, and Weibo gets its
 * own text.
 */
package com.milera.huawo.thirdshare.view;

public interface ShareContent {

    boolean isOk();

    String getTitle();

    String getDesc();

    String getWeiboDesc();

    String getWebUrl();

    byte[] getThumbImage();

    String getThumbImageHttpUrl();

}
