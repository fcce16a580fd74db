/*
 * Holds the parameter key names, the default platform value, the shared-preferences file name and
 * the app callback endpoint used across the SDK.
 */
package com.ralteza.free4u.sdk;

public class Config {
    public static final String FROM = "ralteza";
    public static final String APP_ID = "app_id";
    public static final String PLATFORM = "platform";
    public static final String DEFAULT_PLATFORM = "android";
    public static final String USER_ID = "user_id";
    public static final String TASK_ID = "task_id";
    public static final String TIME = "time";
    public static final String SIG = "sig";
    public static final String DEVICE_ID = "device_id";
    /**
     * Picked once at class initialisation from Free4u.DEBUG, so URL_CALLBACK_APP is built on
     * either the debug or the production base.
     */
    private static final String BASE_URL = Free4u.DEBUG ? "https://devel-api.rewards.example/api/" : "https://api.rewards.example/api/";
    public static final String URL_CALLBACK_APP = BASE_URL + "callback/app";

    public static final String PREF_NAME = "com.ralteza.free4u.sdk";
}
