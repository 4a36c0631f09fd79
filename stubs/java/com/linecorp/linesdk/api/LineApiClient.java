package com.linecorp.linesdk.api;

/**
 * Stand-in for the LINE SDK's API client; only logout is called.
 */
public class LineApiClient {
    private final String channelId;
    private boolean loggedOut;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    /**
     * The LINE SDK's logout also revokes the access token and returns a response.
     */
    public void logout() {
        loggedOut = true;
    }
}
