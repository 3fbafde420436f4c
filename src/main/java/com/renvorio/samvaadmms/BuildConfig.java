package com.renvorio.samvaadmms;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
