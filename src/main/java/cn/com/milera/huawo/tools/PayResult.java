/*
 * Splits an Alipay result string on semicolons and keeps the text inside the braces of
 * resultStatus and result, ignoring any other part such as memo.
 */
package cn.com.milera.huawo.tools;

/**
 * The result string of an Alipay payment, such as
 * "resultStatus={9000};memo={};result={...}"; resultStatus 9000 means paid.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(String rawResult) {
        // A null input leaves both fields null.
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            // resultStatus has to be tested first because it also starts with "result"; if the two
            // tests were swapped, the status would end up in result.
            if (part.startsWith("resultStatus")) {
                resultStatus = getValue(part);
            } else if (part.startsWith("result")) {
                result = getValue(part);
            }
        }
    }

    private static String getValue(String part) {
        // Takes the text between the first "={" and the last "}", so "resultStatus={9000}" gives
        // "9000", and a part without braces gives an empty string.
        int start = part.indexOf("={");
        int end = part.lastIndexOf("}");
        return start < 0 || end < start ? "" : part.substring(start + 2, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
