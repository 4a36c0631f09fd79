package com.linecorp.linesdk.auth;

/**
 * Stand-in for the LINE SDK's login result, with its response code, profile and error.
 */
public class LineLoginResult {

    /**
     * Only three codes; the LINE SDK's LineApiResponseCode also has NETWORK_ERROR, SERVER_ERROR
     * and AUTHENTICATION_AGENT_ERROR.
     */
    public enum ResponseCode {
        SUCCESS, CANCEL, INTERNAL_ERROR
    }

    public static class Profile {
        private final String userId;
        private final String displayName;

        Profile(String userId, String displayName) {
            this.userId = userId;
            this.displayName = displayName;
        }

        public String getUserId() {
            return userId;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    private final ResponseCode responseCode;
    private final Profile profile;
    private final String error;

    LineLoginResult(ResponseCode responseCode, Profile profile, String error) {
        this.responseCode = responseCode;
        this.profile = profile;
        this.error = error;
    }

    public ResponseCode getResponseCode() {
        return responseCode;
    }

    public Profile getLineProfile() {
        return profile;
    }

    public String getErrorData() {
        return error;
    }
}
