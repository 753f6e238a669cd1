package com.projects.octopusPro;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
