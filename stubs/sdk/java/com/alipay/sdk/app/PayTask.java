// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), a billing service: there is no
// Alipay here, so every payment answers unpaid, status 4000 (the code reads it as Alipay missing),
// unless a test's own call to setNextResultStatus sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static final String UNPAID = "4000";

    private static String sNextResultStatus;

    public PayTask(Activity activity) {
    }

    /**
     * For tests only: the status the next payment answers with.
     */
    public static synchronized void setNextResultStatus(String resultStatus) {
        sNextResultStatus = resultStatus;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<String, String>();
        result.put("resultStatus", takeResultStatus());
        result.put("result", "");
        result.put("memo", "");
        return result;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={" + takeResultStatus() + "};memo={};result={}";
    }

    private static synchronized String takeResultStatus() {
        String status = sNextResultStatus != null ? sNextResultStatus : UNPAID;
        sNextResultStatus = null;
        return status;
    }
}
