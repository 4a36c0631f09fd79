/*
 * Declares the single callback that Client.init reports to.
 */
package com.bluepay.interfaceClass;

/**
 * Stand-in for BluePay's init callback.
 */
public interface BlueInitCallback {
    void initComplete(String code, String message);
}
