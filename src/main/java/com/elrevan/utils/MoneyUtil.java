/*
 * Converts cents to yuan exactly with BigDecimal; negative amounts keep their sign, so -5 becomes
 * "-0.05".
 */
package com.elrevan.utils;

import java.math.BigDecimal;

/**
 * 金额: 分转元
 */
public class MoneyUtil {

    // 例如 600 分为 "6.00"
    public static String convertCent2Yuan(int cent) {
        return new BigDecimal(cent).movePointLeft(2).toPlainString();
    }
}
