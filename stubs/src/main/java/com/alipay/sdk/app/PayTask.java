/*
 * Stand-in for Alipay's PayTask (outside code, not available here): there is no Alipay on this
 * device, so every payment answers unpaid, in Alipay's result text
 * (resultStatus={..};memo={..};result={..}) with status 4000. Only a test's own call to
 * setPayAnswer(String) sets another answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public static final String UNPAID_ANSWER = "resultStatus={4000};memo={支付未完成：本机没有支付宝};result={}";

    private static String payAnswer = UNPAID_ANSWER;

    public PayTask(Activity activity) {
    }

    /**
     * Test hook: the answer every later pay() gives; null restores the unpaid answer.
     */
    public static void setPayAnswer(String answer) {
        payAnswer = answer == null ? UNPAID_ANSWER : answer;
    }

    /**
     * Ignores both arguments and returns at once, where Alipay runs its pay flow.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return payAnswer;
    }
}
