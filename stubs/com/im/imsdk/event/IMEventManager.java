// Stand-in for the IM SDK (com.im.imsdk): registers event handlers and hands each IM event, on the
// main thread, to the public onEvent(...) methods of the handlers that take its type.
package com.im.imsdk.event;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class IMEventManager {
    private static final List<Object> handlers = new CopyOnWriteArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private IMEventManager() {}

    public static void register(Object handler) {
        if (!handlers.contains(handler)) handlers.add(handler);
    }

    public static void unregister(Object handler) {
        handlers.remove(handler);
    }

    /** SDK-internal: delivers an event to the handlers registered when it runs. */
    public static void post(Object event) {
        MAIN.post(() -> {
            for (Object handler : handlers) {
                for (Method m : handler.getClass().getMethods()) {
                    if (m.getName().equals("onEvent") && m.getParameterCount() == 1
                            && m.getParameterTypes()[0].isInstance(event)) {
                        try {
                            m.invoke(handler, event);
                        } catch (ReflectiveOperationException e) {
                            Log.e("IMEventManager", "onEvent failed for " + event, e);
                        }
                    }
                }
            }
        });
    }
}
