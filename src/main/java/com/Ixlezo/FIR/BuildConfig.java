package com.Ixlezo.FIR;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
