package com.obrara.ovjet;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
