/*
 * Pulls resultStatus out of an Alipay result string; it stays null when no part starts with
 * resultStatus.
 */
package com.demo.app.alipay;

/**
 * 支付宝支付结果：解析 resultStatus={..};result={..};memo={..}
 */
public final class PayResult {

    public String resultStatus;

    public PayResult(String rawResult) {
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus")) {
                // Keeps the text between the first '={' and the last '}', so resultStatus={42}
                // gives 42.
                resultStatus = part.substring(part.indexOf("={") + 2, part.lastIndexOf("}"));
            }
        }
    }
}
