/*
 * One conversation row from queryMessageList: its conv_id, the FromUser in with, an unread count
 * and the last_message.
 */
package com.syvetor.biwho.model;

public class MessageInfo {
    public MessageInfoSub last_message;

    public static class FromUser {
        public int user_id;
        public String nickname;
        public String photo_url;
        public int status;
    }

    public int conv_id;
    public FromUser with;
    public int unread_cnt;

}
