package com.fenvimex.japanlife;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
