package com.linecorp.linesdk.auth;

/*
 * Stand-in for the LINE SDK's login API. The login intent opens the device's LINE sign-in screen
 * (action ACTION_LOGIN), which answers with EXTRA_USER_ID and EXTRA_DISPLAY_NAME, with
 * EXTRA_ERROR when it failed, or with no data when the user cancelled.
 */

import android.content.Context;
import android.content.Intent;

public class LineLoginApi {
    public static final String ACTION_LOGIN = "com.linecorp.linesdk.stand_in.LOGIN";
    public static final String EXTRA_CHANNEL_ID = "channel_id";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_DISPLAY_NAME = "display_name";
    public static final String EXTRA_ERROR = "error";

    public static Intent getLoginIntent(Context context, String channelId) {
        return new Intent(ACTION_LOGIN).putExtra(EXTRA_CHANNEL_ID, channelId);
    }

    public static LineLoginResult getLoginResultFromIntent(Intent data) {
        if (data == null) {
            return new LineLoginResult(LineLoginResult.ResponseCode.CANCEL, null, null);
        }
        String userId = data.getStringExtra(EXTRA_USER_ID);
        if (data.hasExtra(EXTRA_ERROR) || userId == null) {
            // A missing EXTRA_ERROR becomes the text "null" through String.valueOf; the LINE SDK
            // gives its error data as a LineApiError.
            return new LineLoginResult(LineLoginResult.ResponseCode.INTERNAL_ERROR, null,
                    String.valueOf(data.getStringExtra(EXTRA_ERROR)));
        }
        return new LineLoginResult(LineLoginResult.ResponseCode.SUCCESS,
                new LineLoginResult.Profile(userId, data.getStringExtra(EXTRA_DISPLAY_NAME)), null);
    }
}
