package com.android.steadywork;

/** Build constants: the market this build is for and its flavour. */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.android.steadywork";
    public static final String VERSION_NAME = "1.0.12";
    /** Built for mainland China (its own config URL and download site). */
    public static final boolean isCN = false;
    /** Built for Malaysia (updates come as an APK download). */
    public static final boolean isMY = false;
    /** The workplace-IM flavour. */
    public static final boolean isWorkIM = true;
}
