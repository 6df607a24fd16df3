package com.alipay.android.phone.inside.api.result;

/**
 * Stand-in for the Alipay "inside" service's answer: a code, its memo, a result and the action.
 */
public class OperationResult {
    private final String codeValue;
    private final String codeMemo;
    private final String result;
    private final String op;

    public OperationResult(String codeValue, String codeMemo, String result, String op) {
        this.codeValue = codeValue;
        this.codeMemo = codeMemo;
        this.result = result;
        this.op = op;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public String getCodeMemo() {
        return codeMemo;
    }

    public String getResult() {
        return result;
    }

    public String getOp() {
        return op;
    }
}
