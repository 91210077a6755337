package it.sytetro.sytetro;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
