package com.welvolor.cosplayshowcase_lite;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
