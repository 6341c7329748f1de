/*
 * A single shared manager keeps at most one OkHttp socket to the chat server and opens it only
 * when a stored token exists. sendReq files each request under its reqId with a main-thread
 * timeout, then sends it now or leaves it for onOpen to flush. Server acks and errors, timeouts
 * and failed sends all end in finish, which removes the entry on the main thread, so each callback
 * fires at most once. Listener events from a replaced socket are ignored by comparing it with
 * webSocket under the manager's lock.
 */
package com.syvetor.biwho.websocket;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.syvetor.biwho.LGBTWhoApplication;
import com.syvetor.biwho.Manifest;
import com.syvetor.biwho.net.ApiClient;
import com.syvetor.biwho.net.RevokeTokenInterceptor;
import com.syvetor.biwho.utils.VLog;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The chat socket: URL = API base URL (http -> ws) + "ws?token=<stored token>". Sends chat frames
 * and answers them through ICallback; turns what the server pushes into the app's broadcasts.
 * Callbacks and broadcasts run on the main thread.
 */
public class WsManagerNew {
    private static WsManagerNew instance;

    // The handshake renews an expired session as the API calls do.
    private final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new RevokeTokenInterceptor()).build();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    /** Requests waiting for their ack, by reqId. */
    private final Map<Long, Pending> pending = new ConcurrentHashMap<>();
    /**
     * The current socket, non-null from connect until it closes, fails or is disconnected; guarded
     * by this, as is open.
     */
    private WebSocket webSocket;
    /**
     * True only after the current socket's onOpen, so sends before that wait in pending.
     */
    private boolean open;

    private static class Pending {
        WsSendInfo info;
        ICallback callback;
        Runnable timeout;
        /**
         * Set once OkHttp accepted the frame, so onOpen does not send it twice.
         */
        boolean sent;
    }

    public static synchronized WsManagerNew getInstance() {
        if (instance == null) {
            instance = new WsManagerNew();
        }
        return instance;
    }

    /** Connects unless a socket is already there. */
    public synchronized void init() {
        // A socket still connecting counts too, so sends during the handshake don't open a second
        // one.
        if (webSocket == null) {
            connect();
        }
    }

    public synchronized void reconnect() {
        // Dropping the old socket first makes its later callbacks fail the ws == webSocket checks;
        // pending requests stay and go out on the new open.
        disconnect();
        connect();
    }

    public synchronized void disconnect() {
        if (webSocket != null) {
            webSocket.close(1000, null);
            webSocket = null;
        }
        open = false;
    }

    private void connect() {
        String token = LGBTWhoApplication.getGlobalContext().getSharedPreferences("setting", Context.MODE_PRIVATE).getString("token", "");
        if (token.equals("")) {
            // With no token webSocket stays null, so a waiting sendReq fails at once.
            return;
        }
        String url = ApiClient.getBaseUrl().replaceFirst("^http", "ws") + "ws?token=" + token;
        webSocket = client.newWebSocket(new Request.Builder().url(url).build(), new Listener());
    }

    public void sendReq(final WsSendInfo info, ICallback callback, long timeoutMs) {
        final Pending p = new Pending();
        p.info = info;
        p.callback = callback;
        p.timeout = new Runnable() {
            @Override
            public void run() {
                finish(info.reqId, null, "error");
            }
        };
        // The timer starts before any send; an earlier answer cancels it in finish.
        handler.postDelayed(p.timeout, timeoutMs);
        boolean sent;
        synchronized (this) {
            pending.put(info.reqId, p);
            if (open) {
                // send returns false when OkHttp won't take the frame, e.g. the socket is closing,
                // which fails the request below.
                sent = p.sent = webSocket.send(gson.toJson(info));
            } else {
                // Sent when the socket opens; with none open or on its way, one is opened.
                init();
                // init may open nothing (no token), leaving no way to deliver the request.
                sent = webSocket != null;
            }
        }
        if (!sent) {
            // Posted, so the caller has finished its own bookkeeping first
            handler.post(p.timeout);
        }
    }

    /** On the main thread: answers the request reqId with success (ack) or failure (error). */
    private void finish(final long reqId, final String ack, final String error) {
        // Posting keeps map access and callbacks on the main thread; the first of ack, error or
        // timeout removes the entry and later ones find nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Pending p = pending.remove(reqId);
                if (p == null) {
                    return;
                }
                handler.removeCallbacks(p.timeout);
                if (ack != null) {
                    p.callback.onSuccess(ack);
                } else {
                    p.callback.onFail(p.info, error);
                }
            }
        });
    }

    private void broadcast(final Intent intent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only receivers holding the app's signature permission (the app's own) get it
                LGBTWhoApplication.getGlobalContext().sendBroadcast(intent, Manifest.permission.C2D_MESSAGE);
            }
        });
    }

    private class Listener extends WebSocketListener {
        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (WsManagerNew.this) {
                // A socket other than the current one resets open and sends nothing.
                open = ws == webSocket;
                for (Pending p : pending.values()) {
                    if (open && !p.sent) {
                        // Flushes in the map's order, not sendReq order; a failed send stays
                        // unsent until its timeout answers it.
                        p.sent = ws.send(gson.toJson(p.info));
                    }
                }
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            try {
                JSONObject json = new JSONObject(text);
                String type = json.optString("type");
                if (type.equals("ack")) {
                    // A frame without "_id" reads as 0, matching no request unless one used reqId
                    // 0.
                    finish(json.optLong("_id"), text, null);
                } else if (type.equals("error")) {
                    finish(json.optLong("_id"), null, json.optString("error", "error"));
                } else if (type.equals("chat")) {
                    Intent intent = new Intent("com.syvetor.lgbtwho.messagedetail");
                    intent.putExtra("from_id", json.optInt("from_id"));
                    intent.putExtra("message_id", json.optInt("message_id"));
                    intent.putExtra("time", json.optLong("time"));
                    intent.putExtra("content", json.optString("content"));
                    broadcast(intent);
                    // A chat frame gives two broadcasts: the message itself, then a refresh of the
                    // message list.
                    broadcast(new Intent("com.syvetor.lgbtwho.refreshmessage"));
                } else if (type.equals("unread_cnt")) {
                    broadcast(new Intent("com.syvetor.lgbtwho.message_unread_cnt").putExtra("cnt", json.optInt("cnt")));
                }
            } catch (Exception e) {
                // Malformed or unexpected frames are only logged.
                VLog.w("ws message %s: %s", text, e);
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            // Answers the server's close so the closing handshake completes.
            ws.close(1000, null);
            closed(ws);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            VLog.w("ws failure: %s", t);
            closed(ws);
        }

        private void closed(WebSocket ws) {
            synchronized (WsManagerNew.this) {
                // Pending requests are not failed here; they wait for their timeout or the next
                // open.
                if (ws == webSocket) {
                    open = false;
                    webSocket = null;
                }
            }
        }
    }
}
