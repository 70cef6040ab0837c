package com.syvitia.castleclash_cn_91;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
