/*
 * Holds a code, transaction id and description, with getters only.
 */
package com.bluepay.pay;

/**
 * Stand-in for BluePay's payment answer: a code, the transaction id and a description.
 */
public class BlueMessage {
    private final int code;
    private final String transactionId;
    private final String desc;

    public BlueMessage(int code, String transactionId, String desc) {
        this.code = code;
        this.transactionId = transactionId;
        this.desc = desc;
    }

    public int getCode() {
        return code;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getDesc() {
        return desc;
    }
}
