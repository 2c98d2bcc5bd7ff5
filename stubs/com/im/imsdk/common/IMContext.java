// Stand-in for the IM SDK (com.im.imsdk): holds the application context, set by the app at init.
package com.im.imsdk.common;

import android.content.Context;

public final class IMContext {
    private static final IMContext INSTANCE = new IMContext();
    private Context applicationContext;

    private IMContext() {}

    public static IMContext getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        applicationContext = context;
    }
}
