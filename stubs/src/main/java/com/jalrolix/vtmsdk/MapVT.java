// Stand-in for the maker's vector map SDK (com.jalrolix.vtmsdk), a renderer that is not rebuilt:
// only what the library calls and what an app calls to start it.
package com.jalrolix.vtmsdk;

import android.content.Context;

/**
 * The SDK's entry point: an app starts it once with its context and access token.
 */
public class MapVT {
    private static Context applicationContext;
    private static String accessToken;
    private static boolean debugMode;

    public static void getInstance(Context context, String token) {
        applicationContext = context.getApplicationContext();
        accessToken = token;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    /** The app's package name, or null before the SDK is started. */
    public static String getPackageName() {
        return applicationContext == null ? null : applicationContext.getPackageName();
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static boolean getDebugMode() {
        return debugMode;
    }
}
