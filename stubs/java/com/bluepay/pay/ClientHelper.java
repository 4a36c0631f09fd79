package com.bluepay.pay;

import java.util.UUID;

/**
 * Stand-in for BluePay's helper: a fresh transaction id on each call.
 */
public class ClientHelper {
    public static String generateTid() {
        return System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
    }
}
