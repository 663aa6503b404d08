package com.calnemex.rh.zhijianapplication.cs.a;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import config.SdkConfig;
import server.StandInServer;

/**
 * The README's start command, not a test: starts the launcher activity under Robolectric with the
 * stand-in server running, and prints the game URL it loads.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        try (StandInServer server = StandInServer.start()) {
            SdkConfig.getInstance().setBaseUrl(server.baseUrl());
            Robolectric.buildActivity(X5CoolWView.class).setup();
            System.out.println("X5CoolWView shows: " + shadowOf(X5CoolWView.pWebView).getLastLoadedUrl());
        }
    }
}
