// Stand-in for the IM SDK (com.im.imsdk): the IM server's HTTP-style API ("<imUserId>/group/<id>",
// "<imUserId>/usercallstatus"). The stand-in IM server has no HTTP side, so each request travels as
// an "http" frame over the signed-in IM socket; answers come on the main thread.
package com.im.imsdk.common;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.im.imsdk.message.MessageCenter;
import java.util.Map;

public final class HttpClientUtils {
    public interface OnRequestCallBack {
        void onSuccess(String response);

        void onError(int errCode, String errMsg);
    }

    public abstract static class HttpCallback {
        public void onResponseBody(String responseBody) {}

        public void onCallFailure(String error) {}
    }

    private HttpClientUtils() {}

    private static void request(String method, String path, Map<String, Object> body, MessageCenter.Reply reply) {
        JsonObject frame = new JsonObject();
        frame.addProperty("type", "http");
        frame.addProperty("method", method);
        frame.addProperty("path", path);
        if (body != null) frame.add("body", new Gson().toJsonTree(body));
        MessageCenter.getInstance().request(frame, reply);
    }

    public static void get(String path, OnRequestCallBack callBack) {
        request("GET", path, null, (code, body) -> {
            if (code == 200) callBack.onSuccess(body);
            else callBack.onError(code, body);
        });
    }

    public static void post(String path, Map<String, Object> params, HttpCallback callback) {
        request("POST", path, params, (code, body) -> {
            if (code == 200) callback.onResponseBody(body);
            else callback.onCallFailure(code + " " + body);
        });
    }
}
