package com.linecorp.linesdk.api;

/*
 * Stand-in for the LINE SDK's client builder.
 */

import android.content.Context;

public class LineApiClientBuilder {
    private final String channelId;

    /**
     * Context goes unused here, unlike in the LINE SDK.
     */
    public LineApiClientBuilder(Context context, String channelId) {
        this.channelId = channelId;
    }

    public LineApiClient build() {
        return new LineApiClient(channelId);
    }
}
