/*
 * Extracts a numeric user id from the text after a username's last underscore, or from the whole
 * name when it has none.
 */
package com.milera.huawo.util;

import android.text.TextUtils;

import com.ixtenor.acommon.util.ParseUtil;

public class ChatUtil {

    public static int findUserIdFromUsername(String username) {
        int userId = 0;
        if (!TextUtils.isEmpty(username)) {
            int len = username.length();
            int split = username.lastIndexOf('_');
            if (split < 0) {
                userId = ParseUtil.getInt(username, 0);
            } else if (split < len - 1) {
                userId = ParseUtil.getInt(username.substring(split + 1), 0);
            }
        }
        return userId;
    }

}
