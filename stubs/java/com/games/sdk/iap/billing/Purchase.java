package com.games.sdk.iap.billing;

/**
 * Stand-in for Google Play billing's purchase record.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final String originalJson;
    private final String signature;

    /**
     * The library parses these fields from the purchase JSON instead.
     */
    public Purchase(String sku, String developerPayload, String originalJson, String signature) {
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
