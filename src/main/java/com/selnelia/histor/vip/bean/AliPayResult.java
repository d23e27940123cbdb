/*
 * Parses the semicolon-separated result string from Alipay's PayTask into status, memo and result
 * texts, plus a success flag. PayHandler reads the status and the flag to choose between polling
 * and an error toast.
 */
package com.selnelia.histor.vip.bean;

public class AliPayResult {
    public AliPayResult(String rawResult) {

        if (rawResult == null) {
            return;
        }

        // Each part is expected as key={value}. The value is the text between the first '{' and
        // the first '}' of that part, so resultStatus={9000} gives "9000".
        String[] resultParams = rawResult.split(";");
        int index = 0;
        try {
            for (index = 0; index < resultParams.length; index++) {
                // "resultStatus" must be tested before "result": it also starts with "result" and
                // would otherwise be stored as result.
                if (resultParams[index].startsWith("resultStatus")) {
                    resultStatus = resultParams[index].substring(resultParams[index].indexOf("{") + 1, resultParams[index].indexOf("}"));
                } else if (resultParams[index].startsWith("result")) {
                    result = resultParams[index].substring(resultParams[index].indexOf("{") + 1, resultParams[index].indexOf("}"));
                } else if (resultParams[index].startsWith("memo")) {
                    memo = resultParams[index].substring(resultParams[index].indexOf("{") + 1, resultParams[index].indexOf("}"));
                }
            }
        } catch (Exception e) {
            // A part without braces makes substring throw. The loop stops there and later parts
            // stay null, but suc is still set below.
            e.printStackTrace();
        }
        // suc comes from the whole raw text, apart from the parsing. A null input returns early,
        // leaving suc false and all three strings null.
        suc = rawResult.contains("success=\"true\"");
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo +"};result={" + result + "}";
    }

    private String resultStatus;
    private String memo;
    private String result;
    private boolean suc;

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }

    public boolean isSuc() {
        return suc;
    }
}
