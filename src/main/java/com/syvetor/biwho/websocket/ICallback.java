package com.syvetor.biwho.websocket;

/** Answer to WsManagerNew.sendReq, on the main thread. */
public interface ICallback {
    /** o: the acknowledgement frame, JSON with "id" (server message id) and "_id" (reqId). */
    void onSuccess(Object o);

    /** msg: "error" after a timeout or a failed send, else the server's error text. */
    void onFail(WsSendInfo info, String msg);
}
