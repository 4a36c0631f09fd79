package com.games.a;

import static com.games.testing.SdkHost.waitUntil;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.games.sdk.model.AppConfig;
import com.games.testing.SdkHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InitTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SdkHost.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void initLoadsConfigAndLoginShowsItsTypes() {
        RT20181121SDK.getInstance().RT20181121_initSDK(activity, SdkHost.GAME_ID, SdkHost.GAME_KEY, false);
        waitUntil("config", () -> AppConfig.getInstance().sdkConfig.enabled);
        RT20181121SDK.getInstance().RT20181121_login(activity, new RT20181121SDKListener() { });
        waitUntil("login screen", () -> activity.findViewById(R.id.gb_login_id1_btn) != null);
        assertEquals("Guest", activity.findViewById(R.id.gb_login_id1_btn).getTag());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.gb_login_id6_btn).getVisibility());
    }
}
