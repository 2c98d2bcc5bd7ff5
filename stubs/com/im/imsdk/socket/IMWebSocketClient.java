// Stand-in for the IM SDK (com.im.imsdk): the WebSocket to the IM server (Java-WebSocket). It only
// carries JSON text frames; BaseManager drives it (connect, login, sync, reconnect).
// isAvailable: the socket is open, signed in and synced.
package com.im.imsdk.socket;

import android.util.Log;
import java.net.URI;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

public class IMWebSocketClient extends WebSocketClient {
    public static volatile boolean isAvailable;

    /** What the socket reports to its owner. */
    public interface Listener {
        void onOpen(IMWebSocketClient client);

        void onText(IMWebSocketClient client, String text);

        void onClosed(IMWebSocketClient client, String reason);
    }

    private final Listener listener;

    public IMWebSocketClient(URI uri, Listener listener) {
        super(uri);
        this.listener = listener;
    }

    @Override
    public void onOpen(ServerHandshake handshake) {
        listener.onOpen(this);
    }

    @Override
    public void onMessage(String message) {
        listener.onText(this, message);
    }

    @Override
    public void onClose(int code, String reason, boolean remote) {
        listener.onClosed(this, code + " " + reason);
    }

    @Override
    public void onError(Exception e) {
        Log.w("IMWebSocketClient", "socket error: " + e);
    }
}
