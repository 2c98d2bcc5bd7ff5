package com.android.steadywork

import android.os.Looper
import com.android.steadywork.app.eventViewModel
import com.android.steadywork.app.manger.GroupVoiceCallManger
import com.android.steadywork.data.model.enums.CallStatusType
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.robolectric.Shadows.shadowOf
import server.StubServer
import java.net.URI
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit

/**
 * Another client of the stand-in IM server, signed in as [imUserId]: the other side of a call, or
 * the user's other device. It keeps the call signals (telephone events) pushed to it.
 */
class ImPeer(server: StubServer, val imUserId: String) :
    WebSocketClient(URI("ws://127.0.0.1:${server.im().port}")) {
    /** The customContent of each telephone event received, with its fromId. */
    val signals = CopyOnWriteArrayList<JsonObject>()
    private var reqId = 0L

    init {
        check(connectBlocking(5, TimeUnit.SECONDS))
        send("{\"type\":\"login\",\"token\":\"$imUserId\"}")
    }

    /** Sends a call signal of [type] in [channel] to [to], as the app's GroupVoiceCallManger does. */
    fun signal(type: Int, to: String, channel: String, timestamp: Long = System.currentTimeMillis()) {
        val content = JsonObject().apply {
            addProperty("type", type)
            addProperty("channelType", 1)
            addProperty("businessID", "steady_message_voicecall")
            addProperty("friendUserId", to)
            addProperty("channelName", channel)
        }
        val body = JsonObject().apply {
            addProperty("fromId", imUserId)
            addProperty("receiver", to)
            addProperty("groupId", channel)
            addProperty("timestamp", timestamp)
            addProperty("customContent", content.toString())
        }
        send(JsonObject().apply {
            addProperty("type", "http")
            addProperty("reqId", ++reqId)
            addProperty("method", "POST")
            addProperty("path", "$imUserId/telephone")
            add("body", body)
        }.toString())
    }

    fun types(): List<Int> = signals.map { it["type"].asInt }

    override fun onMessage(message: String) {
        val frame = JsonParser.parseString(message).asJsonObject
        if (frame["type"].asString == "event" && frame["event"].asString == "telephone") {
            val data = frame["data"].asJsonObject
            signals += JsonParser.parseString(data["customContent"].asString).asJsonObject
                .apply { add("fromId", data["fromId"]) }
        }
    }

    override fun onOpen(handshakedata: ServerHandshake?) {}
    override fun onClose(code: Int, reason: String?, remote: Boolean) {}
    override fun onError(ex: Exception?) {}
}

/** Alice signed in from the launcher, her contacts loaded and her IM socket up. */
fun AppHost.openAsAlice(): AppHost {
    com.android.steadywork.app.util.CacheUtil.setPrivacyAgreementStatus(true)
    launch()
    signIn("alice", "alice123")
    check(runUntil(15.0) { current is com.android.steadywork.ui.activity.MainActivity })
    check(runUntil { eventViewModel.contactLoadCompletedEvent.value == true && com.im.imsdk.socket.IMWebSocketClient.isAvailable })
    return this
}

/**
 * Ends a call left open (a live call makes MainActivity's onDestroy end the process) and forgets
 * its kind, which the process keeps for the tests after.
 */
fun endCall() {
    GroupVoiceCallManger.getInstance().destroy()
    com.android.steadywork.app.manger.CallManager.mChannelType = 0
    eventViewModel.callPhoneStatus.value = CallStatusType.NOTHING.type
    shadowOf(Looper.getMainLooper()).idle()
}
