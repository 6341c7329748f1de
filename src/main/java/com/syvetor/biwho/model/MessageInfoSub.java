/*
 * A single chat message, listed by queryMessageSubList and reused as MessageInfo.last_message;
 * every field is plain data.
 */
package com.syvetor.biwho.model;

public class MessageInfoSub{
    public int id;
    public String addtime;
    public int state;
    public String message;
    public int type;
    public boolean show_time;

    public int from_id;
    public int to_id;
    public int user_id;

    public long reqId;
    public long time;
}
