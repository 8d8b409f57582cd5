// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service: there is no
// Alipay here, so every payment answers unpaid, status 4000 (the code reads it as Alipay missing).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "4000";

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", UNPAID);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={" + UNPAID + "};memo={};result={}";
    }
}
