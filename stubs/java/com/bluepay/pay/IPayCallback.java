package com.bluepay.pay;

/**
 * Stand-in for BluePay's payment callback.
 */
public abstract class IPayCallback {
    public abstract String onPrepared();

    public abstract void onFinished(BlueMessage message);
}
