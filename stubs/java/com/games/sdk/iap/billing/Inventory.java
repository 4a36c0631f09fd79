package com.games.sdk.iap.billing;

/*
 * Stand-in for Google Play billing's inventory: the owned purchases by sku.
 */

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    final Map<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
