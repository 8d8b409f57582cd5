package com.milera.huawo.ext.api.entity;

import java.util.Map;

/**
 * The result map of the Alipay SDK's payV2: resultStatus ("9000" = paid), result and memo.
 */
public class PayResult {

    private String mResultStatus;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            mResultStatus = rawResult.get("resultStatus");
        }
    }

    public String getResultStatus() {
        return mResultStatus;
    }

}
