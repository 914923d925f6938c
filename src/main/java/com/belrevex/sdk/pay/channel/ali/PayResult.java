/*
 * The raw text is parsed once in the constructor and only resultStatus is kept; a null input or a
 * missing key leaves it null.
 */
package com.belrevex.sdk.pay.channel.ali;

/**
 * 解析支付宝返回的结果串，例如 resultStatus={9000};memo={};result={...}
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String param : rawResult.split(";")) {
            if (param.startsWith("resultStatus=")) {
                // Every brace is removed, not just the outer pair; if the key appears twice, the
                // last one wins.
                resultStatus = param.substring("resultStatus=".length()).replace("{", "").replace("}", "");
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
