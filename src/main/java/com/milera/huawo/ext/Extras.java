/*
 * Collects the string keys used to pass values between screens in Bundles and in chat message
 * extensions. It also holds a small Builder that fills a Bundle through chained calls, plus
 * numeric and string codes for order types, payment and cash platforms and third-party sign-in.
 * Everything declared in an interface is implicitly public and static, and fields are also final,
 * so callers read these directly as Extras.X or Extras.Constants.X.
 */
package com.milera.huawo.ext;

import android.os.Bundle;

/**
 * 客户端定义的接口参数常量
 */
public interface Extras {
    String EXTRA_USER_ID = "extra.USER_ID";
    String EXTRA_TOKEN = "extra.TOKEN";
    String EXTRA_USERNAME = "extra.USERNAME";

    String EXTRA_EMAIL = "extra.EMAIL";
    String EXTRA_PASSWORD = "extra.PASSWORD";
    String EXTRA_PHONE = "extra.PHONE";
    String EXTRA_SMSCODE = "extra.SMSCODE";
    String EXTRA_AVATAR_URL = "extra.AVATAR_URL";

    String EXTRA_LAYOUT = "extra.LAYOUT";
    String EXTRA_SEARCH_KEY = "extra.SEARCH_KEY";
    String EXTRA_PLAY_ID = "extra.PLAY_ID";
    String EXTRA_PHOTO_ID = "extra.PHOTO_ID";
    String EXTRA_CONTENT = "extra.CONTENT";
    String EXTRA_EMPTY_TEXT = "extra.EMPTY_TEXT";
    String EXTRA_MONEY = "extra.MONEY";
    String EXTRA_TIME = "extra.TIME";
    String EXTRA_DRAWING_URL ="extra.DRAWING_URL";
    String EXTRA_DRAWING_ID ="extra.DRAWING_ID";
    String EXTRA_PHOTO_URL ="extra.PHOTO_URL";
    String EXTRA_BUCKET_NAME = "extra.BUCKET_NAME";

    String EXTRA_THIRD_UID = "extra.THIRD_UID";
    String EXTRA_THIRD_PLATFORM = "extra.THIRD_PLATFORM";

    String EXTRA_PENDING_INTENT = "extra.PENDING_INTENT";
    String EXTRA_PASSPORT_AUTO_SIGNIN = "extra.PASSPORT_AUTO_SIGNIN";

    /**
     * Keys from here to EXTRA_REWARD_OFFERED_ID use the "extras." prefix rather than "extra.", so
     * a value must be read with the exact constant it was written with.
     */
    String EXTRA_PICKER_HINT = "extras.PICKER_HINT";

    String EXTRA_PICKER_LABEL = "extras.PICKER_LABEL";

    String EXTRA_PICKER_INPUT_TEXT = "extras.PICKER_INPUT_TEXT";

    String EXTRA_PICKER_TITLE_TEXT = "extras.PICKER_TITLE_TEXT";

    String EXTRA_PICKER_SUBMIT_TEXT = "extras.PICKER_SUBMIT_TEXT";

    String EXTRA_MIN_LENGTH = "extras.MIN_LENGTH";

    String EXTRA_MAX_LENGTH = "extras.MAX_LENGTH";

    String EXTRA_UNCROP = "extras.UNCROP";

    String EXTRA_YUEHUA_EXPIRE = "extras.YUEHUA_EXPIRE";

    String EXTRA_YUEHUA_ORDER_ID = "extras.YUEHUA_ORDER_ID";

    String EXTRA_REWARD_OFFERED_ID = "extras.REWARD_OFFERED_ID";

    // 会话扩展字段
    String CHAT_EXT_FROM_USERID = "fromUserId";
    String CHAT_EXT_FROM_USERNAME = "fromUserName";
    String CHAT_EXT_FROM_AVATAR = "fromUserPortrait";

    /**
     * The to-side keys mirror the from-side ones; both sets are bare field names without any
     * prefix.
     */
    String CHAT_EXT_TO_USERID = "toUserId";
    String CHAT_EXT_TO_USERNAME = "toUserName";
    String CHAT_EXT_TO_AVATAR = "toUserPortrait";

    String HOME_ONCE_INDEX_REWARDOFFERED = "extras.HOME_ONCE_INDEX_REWARDOFFERED";

    String HOME_ONCE_INDEX_RECOMMEND = "extras.HOME_ONCE_INDEX_RECOMMEND";

    String EXTRA_FEED_ADAPTER_CLASS = "extra.FEED_ADAPTER_CLASS";

    String EXTRA_FEED_PRESENTER_CLASS = "extra.FEED_PRESENTER_CLASS";

    String EXTRA_PARAMS = "extra.EXTRA_PARAMS";

    String EXTRA_FEED_RECYCLER_INIT_CLASS = "extra.FEED_RECYCLER_INIT_CLASS";

    /**
     * Fills one Bundle created in the constructor; build returns that same instance rather than a
     * copy, so calls made on the Builder after build still change the returned Bundle.
     */
    class Builder {
        private Bundle mBundle;

        public Builder() {
            mBundle = new Bundle();
        }

        public Builder putString(String key, String value) {
            mBundle.putString(key, value);
            return this;
        }

        public Builder putInt(String key, int value) {
            mBundle.putInt(key, value);
            return this;
        }

        public Bundle build() {
            return mBundle;
        }
    }

    /**
     * Order type codes run from 0 to 3, and OderTypeFilter accepts exactly these four as valid.
     */
    interface Constants {

        int ORDER_TYPE_NORMAL = 0;
        int ORDER_TYPE_YUEHUA = 1;
        int ORDER_TYPE_REWARD_OFFERED = 2;
        int ORDER_TYPE_SPARE = 3;

        int PAY_PLATFORM_ALI = 1;
        int PAY_PLATFORM_WEIXIN = 2;

        int CASH_ACCOUNT_TYPE_ALI = 1;

        /**
         * Third-party platform codes are strings, unlike the int codes above.
         */
        String PASSPORT_THIRD_PLATFORM_WEIBO = "2";
        String PASSPORT_THIRD_PLATFORM_QQ = "3";
        String PASSPORT_THIRD_PLATFORM_WEIXIN = "6";

        class OderTypeFilter {
            /**
             * Passes a known order type through unchanged and maps anything else to
             * ORDER_TYPE_NORMAL; for example 2 stays 2, while 5 or -1 become 0. The upload helpers
             * apply it before sending an order type.
             */
            public static int filter(int orderType) {
                switch (orderType) {
                    case ORDER_TYPE_NORMAL:
                    case ORDER_TYPE_YUEHUA:
                    case ORDER_TYPE_REWARD_OFFERED:
                    case ORDER_TYPE_SPARE:
                        return orderType;
                    default:
                        return ORDER_TYPE_NORMAL;
                }
            }
        }

    }

}
