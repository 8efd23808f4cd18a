/*
 * Pulls only resultStatus out of Alipay's raw answer; memo and result are left unparsed. The
 * getter returns null when the answer has no resultStatus part.
 */
package com.elrevan.paysdk.beans;

/**
 * 支付宝支付结果: parses PayTask.pay's answer, "resultStatus={9000};memo={...};result={...}".
 */
public class AliPayResult {
    private String resultStatus;

    public AliPayResult(String rawResult) {
        resultStatus = getValue(rawResult, "resultStatus");
    }

    /**
     * The text between "key={" and the next "}", or null when the answer has no such part.
     */
    private static String getValue(String rawResult, String key) {
        String prefix = key + "={";
        int start = rawResult.indexOf(prefix);
        if (start < 0) {
            return null;
        }
        start += prefix.length();
        // The search starts after the prefix. For "resultStatus={9000};memo={}", start lands on
        // '9', end lands on the first brace after it, and "9000" is returned.
        int end = rawResult.indexOf("}", start);
        if (end < 0) {
            return null;
        }
        return rawResult.substring(start, end);
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
