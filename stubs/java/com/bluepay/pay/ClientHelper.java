package com.bluepay.pay;

/*
 * Stand-in for BluePay's helper: a fresh transaction id on each call.
 */

import java.util.UUID;

public class ClientHelper {
    public static String generateTid() {
        return System.currentTimeMillis() + UUID.randomUUID().toString().substring(0, 8);
    }
}
