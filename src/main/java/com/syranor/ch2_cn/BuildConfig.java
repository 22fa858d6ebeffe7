package com.syranor.ch2_cn;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
