package com.dorrara.android;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
