package com.syvetor.biwho.websocket;

/** A frame sent to the chat socket (as gson JSON). */
public class WsSendInfo {
    public String type;
    public String to_id;
    public String text;
    public int reqCount;
    public long reqId;
}
